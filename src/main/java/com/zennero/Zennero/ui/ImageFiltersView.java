/*
 * Shows a horizontally scrolling strip of twelve previews of one image, each passed through a
 * different GPU filter, and reports taps by list position. The outer layout builds a RecyclerView
 * with a horizontal LinearLayoutManager and an ImageFiltersListAdapter. The adapter loads the
 * image held by the BeatCreator singleton with Picasso and filters it inside a Transformation
 * chosen by getFilterByPosition. A tap is turned back into a position and handed to the registered
 * Callback. That index lines up with getFilterByPosition and getFilterNameByPosition, so a caller
 * can rebuild the chosen filter or its label from it.
 */
package com.zennero.Zennero.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennero.Zennero.R;
import com.zennero.Zennero.customfilters.BaseGPUFilter;
import com.zennero.Zennero.customfilters.BlackWhiteFilter;
import com.zennero.Zennero.customfilters.ExtremeDamageFilter;
import com.zennero.Zennero.customfilters.HDRLightFixFilter;
import com.zennero.Zennero.customfilters.OldSchoolFilter;
import com.zennero.Zennero.customfilters.RedPassFilter;
import com.zennero.Zennero.customfilters.RetroFilter;
import com.zennero.Zennero.customfilters.SmartColdFilter;
import com.zennero.Zennero.customfilters.SoftBrightFilter;
import com.zennero.Zennero.customfilters.VibranceFilter;
import com.zennero.Zennero.customfilters.VividBlurFilter;
import com.zennero.Zennero.customfilters.VividBlurNonBlendFilter;
import com.zennero.Zennero.share.BeatCreator;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

public class ImageFiltersView extends RelativeLayout {

    private RecyclerView listView;
    private LinearLayoutManager lm;
    private ImageFiltersListAdapter mAdapter;
    private Uri imageUri;
    /**
     * Stays null until setCallback is called; taps are dropped while it is null.
     */
    private Callback callback;

    public ImageFiltersView(Context context) {
        super(context);
        init();
    }

    public ImageFiltersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageFiltersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        listView = new RecyclerView(getContext());
        RelativeLayout.LayoutParams listViewParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(listViewParams);
        // The list matches its parent in both directions, so its own size never depends on adapter
        // contents and RecyclerView can skip relayout when items change.
        listView.setHasFixedSize(true);
        lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAdapter = new ImageFiltersListAdapter();
        listView.setAdapter(mAdapter);
        listView.setLayoutManager(lm);
        addView(listView);
        // Taps reach the callback only after passing two checks: the tapped position still has a
        // laid-out holder of this adapter's type, and its image currently holds a BitmapDrawable.
        listView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Returns null for a position that is not currently laid out; the instanceof test
                // below then fails and the tap is ignored.
                RecyclerView.ViewHolder holderForPosition = listView.findViewHolderForPosition(position);
                if (holderForPosition instanceof ImageFiltersListAdapter.ViewHolder) {
                    Drawable drawable = ((ImageFiltersListAdapter.ViewHolder) holderForPosition).image.getDrawable();
                    // A tap on an item with no drawable, or a drawable of another type, does not
                    // reach the callback.
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        ((BitmapDrawable) drawable).getBitmap();
                        if (callback != null) {
                            callback.onFilterSelect(position);
                        }
                    }
                }
            }
        }));
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Static, so it keeps no reference to the outer view; the context it needs is held only
     * through a weak reference.
     */
    public static class ImageFiltersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Replaced on every onCreateViewHolder call with the parent's context; onBindViewHolder
         * reads it both on the UI thread and inside the Picasso transform.
         */
        WeakReference<Context> contextRef;

        public ImageFiltersListAdapter() {
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder vh = null;
            // With no parent context, no view is inflated and null is returned as the holder.
            if (parent.getContext() != null) {
                contextRef = new WeakReference<Context>(parent.getContext());
                View itemCard = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list_image_filter, parent, false);
                vh = new ViewHolder(itemCard);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // RecyclerView creates a holder before binding one, so contextRef has been set by the
            // time this runs; a cleared reference skips the bind entirely.
            if (contextRef.get() != null && holder instanceof ViewHolder) {
                final ViewHolder vh = (ViewHolder) holder;
                // Every item loads the same image, and only the transform differs by position.
                // fit() resizes to the ImageView's measured bounds, so Picasso waits until the
                // item has been laid out.
                Picasso
                    .with(contextRef.get())
                    .load(BeatCreator.getSingleton().getImageUri())
                    .placeholder(R.drawable.ic_loadingbeat800)
                    .fit()
                        .transform(new Transformation() {
                            @Override
                            public Bitmap transform(Bitmap source) {
                                Bitmap result = null;
                                // Returning null here leaves the request without a transformed
                                // bitmap; the later steps assume a live, unrecycled source.
                                if (source == null || source.isRecycled()) {
                                    return null;
                                } else {
                                    Bitmap output;
                                    // Builds a new filter for each transform call. Position 0, or
                                    // any position with no filter, falls through to the unfiltered
                                    // source.
                                    BaseGPUFilter filter = getFilterByPosition(contextRef.get(), position);
                                    if (filter != null) {
                                        filter.updateBitmap(source);
                                        output = filter.prepareFilteredImageSyncOrNull();
                                        // When the filter produces nothing, the unfiltered source
                                        // is used so the preview still shows the picture.
                                        if (output == null) {
                                            output = source;
                                        }
                                    } else {
                                        output = source;
                                    }

                                    final Paint paint = new Paint();
                                    paint.setAntiAlias(true);
                                    // CLAMP stretches edge pixels, but the shader is drawn over
                                    // exactly the bitmap's own rectangle, so no clamped area
                                    // shows.
                                    BitmapShader shader = new BitmapShader(output,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                    paint.setShader(shader);
                                    // The result is always a new ARGB_8888 bitmap the same size as
                                    // output, which keeps the transparent rounded corners.
                                    result = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(result);
                                    // The corner radius is taken from the output width passed
                                    // through DpToPx, so wider bitmaps get larger corners.
                                    int radiusInPx = CommonUtils.DpToPx(output.getWidth());
                                    canvas.drawRoundRect(new RectF(0, 0, output.getWidth(), output.getHeight()), radiusInPx, radiusInPx, paint);
                                    // Because result is always new, the source ends up recycled
                                    // exactly once. When the filter produced a new bitmap, this
                                    // step recycles the source and the next step recycles the
                                    // filtered one. When output is the source, only the next step
                                    // runs and recycles it. This follows Picasso's rule that a
                                    // transform returning a new bitmap must recycle its input.
                                    if (output != source) {
                                        source.recycle();
                                    }
                                    if (result != output) {
                                        output.recycle();
                                    }
                                }

                                return result;
                            }

                            @Override
                            public String key() {
                                // Picasso adds this key to its cache key. Because all items load
                                // the same URI, including the position keeps each filtered preview
                                // cached separately.
                                return "transform(position=" + position +")";
                            }
                        })
                    .into(vh.image);
                // Holders are reused across positions, so a holder last bound at position 9 would
                // stay GONE unless it is made VISIBLE again for other positions.
                if (position == 9) {
                    vh.image.setVisibility(GONE);
                } else if (vh.image.getVisibility() == GONE) {
                    vh.image.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Twelve items, matching cases 0 to 11 in both position switches below.
            return 12;
        }

        // Maps a list position to its filter; position 0 is the unfiltered original
        public static BaseGPUFilter getFilterByPosition(Context context, int position) {
            // Each call passes null as the second filter argument. Positions outside 0 to 11
            // return null, which the transform treats the same as position 0.
            BaseGPUFilter filter = null;
            switch (position) {
                case 0:
                    break;
                case 1:
                    filter = new RedPassFilter(context, null);
                    break;
                case 2:
                    filter = new SmartColdFilter(context, null);
                    break;
                case 3:
                    filter = new ExtremeDamageFilter(context, null);
                    break;
                case 4:
                    filter = new OldSchoolFilter(context, null);
                    break;
                case 5:
                    filter = new VividBlurFilter(context, null);
                    break;
                case 6:
                    filter = new VividBlurNonBlendFilter(context, null);
                    break;
                case 7:
                    filter = new RetroFilter(context, null);
                    break;
                case 8:
                    filter = new BlackWhiteFilter(context, null);
                    break;
                case 9:
                    filter = new VibranceFilter(context, null);
                    break;
                case 10:
                    filter = new SoftBrightFilter(context, null);
                    break;
                case 11:
                    filter = new HDRLightFixFilter(context, null);
                    break;
                default:
                    break;
            }
            return filter;
        }

        public static String getFilterNameByPosition(int position) {
            // Positions outside 0 to 11 fall through every case and return the initial value
            // unchanged.
            String filterName = "";
            switch (position) {
                case 0:
                    filterName = "Original";
                    break;
                case 1:
                    filterName = "RedPass";
                    break;
                case 2:
                    filterName = "Cold";
                    break;
                case 3:
                    filterName = "Ex Damage";
                    break;
                case 4:
                    filterName = "Old";
                    break;
                case 5:
                    filterName = "Vivid";
                    break;
                case 6:
                    filterName = "V Blur";
                    break;
                case 7:
                    filterName = "Retro";
                    break;
                case 8:
                    filterName = "Black & White";
                    break;
                case 9:
                    filterName = "Vbrance";
                    break;
                case 10:
                    filterName = "Soft Bright";
                    break;
                case 11:
                    filterName = "HDR Fix";
                    break;
                default:
                    break;
            }
            return filterName;
        }

        /**
         * Inner, non-static class, so each holder is tied to an adapter instance. Its image view
         * is looked up once from the inflated item layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image_filtered);
            }

        }
    }

    /**
     * The position passed in is the adapter index, which is valid input for getFilterByPosition
     * and getFilterNameByPosition.
     */
    public interface Callback {
        public void onFilterSelect(int position);
    }
}
