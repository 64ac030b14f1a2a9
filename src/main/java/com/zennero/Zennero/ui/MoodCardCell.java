/*
 * Draws a mood card: a mood picture under a translucent colour tint, with a two-row, three-column
 * grid of square thumbnails loaded by Picasso beside it. setMoodType picks the picture and the
 * tint colour, then requests a redraw. onMeasure records the width and height that onDraw splits
 * between the card and the grid. Nothing is drawn until setMoodType has supplied a drawable.
 */
package com.zennero.Zennero.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zennero.Zennero.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MoodCardCell extends View {


    /**
     * When false, onDraw shifts the card right by three square widths before drawing it.
     */
    private boolean moodAlignLeft = true;

    private Paint moodAlphaPaint;
    private Paint squarePaint;

    private Drawable moodDrawable;

    /**
     * Cached by onMeasure and read by onDraw to size both the card and the squares.
     */
    int width;
    int height;
    private int squareLength;

    public MoodCardCell(Context context) {
        super(context);
        init();
    }

    public MoodCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoodCardCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        squarePaint.setColor(Color.LTGRAY);
        squarePaint.setStyle(Paint.Style.FILL);

        moodAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        moodAlphaPaint.setColor(Color.LTGRAY);
        moodAlphaPaint.setStyle(Paint.Style.FILL);

        moodDrawable = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the offered sizes as they are, whatever the measure mode, so the view always fills
        // the space its parent offers.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (moodDrawable != null) {
            // The grid has two rows, so each square is half the height. For example, with width
            // 400 and height 100, each square is 50, the card is 400 - 150 = 250 wide, and the
            // grid covers x 250 to 400.
            squareLength = height / 2;
            final int moodCardWidth = width - (squareLength * 3);
            moodDrawable.setBounds(0, 0, moodCardWidth, height);
            // save/restore limits the translation to the card and its tint, so the grid below
            // still starts from x = moodCardWidth.
            if (!moodAlignLeft) {
                canvas.save();
                canvas.translate(squareLength * 3, 0);
                moodDrawable.draw(canvas);
                canvas.drawRect(0, 0, moodCardWidth, height, moodAlphaPaint);
                canvas.restore();
            } else {
                moodDrawable.draw(canvas);
                canvas.drawRect(0, 0, moodCardWidth, height, moodAlphaPaint);
            }

            canvas.save();
            canvas.translate(moodCardWidth, 0);
            // 2 x 3 grid of square thumbnails beside the mood card
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 3; j++) {
                    // Each cell gets a fresh, unattached ImageView on every draw. It is laid out
                    // by hand to one square so that its draw call has bounds.
                    final ImageView img = new ImageView(getContext());
                    // A one-element array, so the anonymous callback can read a flag that is
                    // changed after the callback is created.
                    final boolean[] inDraw = {true};
                    img.layout(0,0,squareLength,squareLength);
                    Picasso.with(getContext()).setDebugging(true);
                    Picasso.with(this.getContext())
                            .load("https://images.example/mood_thumbnail.jpg")
                            .placeholder(R.drawable.ic_loadingbeat800)
                            .into(img, new Callback() {
                                @Override public void onSuccess() {
                                    if (!inDraw[0]) {
                                        MoodCardCell.this.invalidate();
                                    }
                                }

                                @Override public void onError() {}
                            });
                    // If Picasso delivers the image synchronously inside into(), the flag is still
                    // true and no invalidate is requested mid-draw. A later asynchronous success
                    // sees false and triggers a redraw.
                    inDraw[0] = false;
                    canvas.save();
                    canvas.translate(j * squareLength, i * squareLength);
                    img.draw(canvas);
                    canvas.restore();
                }
            }
            canvas.restore();
        }
    }

    public void setMoodType(final MoodType moodType) {

        // Switching on a null moodType throws a NullPointerException.
        switch(moodType) {
            case HAPPY:
                moodDrawable = getContext().getResources().getDrawable(R.drawable.explore_happy);
                moodAlphaPaint.setColor(Color.YELLOW);
                break;
            case ANXIOUS:
                moodDrawable = getContext().getResources().getDrawable(R.drawable.explore_anxious);
                moodAlphaPaint.setColor(Color.GREEN);
                break;
            case ROMANTIC:
                moodDrawable = getContext().getResources().getDrawable(R.drawable.explore_romantic);
                moodAlphaPaint.setColor(Color.MAGENTA);
                break;
            case CALM:
                moodDrawable = getContext().getResources().getDrawable(R.drawable.explore_calm);
                moodAlphaPaint.setColor(Color.BLUE);
                break;
            case ANGRY:
                moodDrawable = getContext().getResources().getDrawable(R.drawable.explore_angry);
                moodAlphaPaint.setColor(Color.RED);
                break;
            case SAD:
                moodDrawable = getContext().getResources().getDrawable(R.drawable.explore_sad);
                moodAlphaPaint.setColor(Color.LTGRAY);
                break;
        }
        // setColor above sets a fully opaque colour, so the alpha is applied afterwards. That
        // makes the tint about 60/255 opaque over the picture.
        moodAlphaPaint.setAlpha(60);
        invalidate();
    }

    public static enum MoodType {
        HAPPY,
        ANXIOUS,
        ROMANTIC,
        CALM,
        ANGRY,
        SAD
    }
}
