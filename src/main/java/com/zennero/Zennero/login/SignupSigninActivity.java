/*
 * Hosts sign-up and sign-in as two swipeable tabs, with a toolbar whose up and done actions close
 * the screen. Static starters choose the initial tab, clamped to the two tabs, and can set a
 * Facebook sign-up flag, which the tab adapter passes to the sign-up fragment. The activity also
 * listens to the reset password dialog: it validates the address, calls the reset service and
 * updates the dialog's text and buttons with the result.
 */
package com.zennero.Zennero.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.core.BaseActivity;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.StandardEndPoint;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.util.CommonUtils;

public class SignupSigninActivity extends BaseActivity implements ResetPasswordDialog.ResetPasswordDialogListener {

    @InjectView(R.id.pager) ViewPager pager;
    @InjectView(R.id.tabs) PagerSlidingTabStrip tabs;
    @InjectView(R.id.toolbar) Toolbar toolbar;
    /**
     * Intent extra for the starting tab index; 0 is sign-up and 1 is sign-in, matching the
     * adapter's order.
     */
    public static final String kTab = "ktab";
    public final static String kFacebookRegister = "kFacebookRegister";
    /**
     * Defaults to the sign-up tab when there is no intent or no extra.
     */
    private int initialTabPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_signin);
        // Views must be injected before the toolbar and pager setup below use them.
        ButterKnife.inject(this);

        if (getIntent() != null) {
            initialTabPosition = getIntent().getIntExtra(kTab, 0);
        }

        setupToolbar();
        setupViewPager();
    }

    private void setupViewPager() {
        // The strip is bound after the adapter is set and before the first page is chosen; the
        // page listener is registered on the strip rather than on the pager.
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        pager.setCurrentItem(initialTabPosition);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is reported as the sign-up screen and any other page as sign-in.
                if (position == 0) {
                    GoogleAnalyzer.measureScreen("Signup");
                } else {
                    GoogleAnalyzer.measureScreen("Signin");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Out-of-range positions are clamped: 5 becomes 1 and -2 becomes 0.
     */
    public static void startMeWithInitialTabPosition(Context context, int position) {
        if (position > 1) position = 1;
        if (position < 0) position = 0;

        Intent intent = new Intent(context, SignupSigninActivity.class);
        intent.putExtra(kTab, position);
        context.startActivity(intent);
    }

    /**
     * Always opens on the sign-up tab with the Facebook flag set, which the adapter passes to
     * SignUpFragment.
     */
    public static void startMeForFacebookUser(Context context) {
        Intent intent = new Intent(context, SignupSigninActivity.class);
        intent.putExtra(kTab, 0);
        intent.putExtra(kFacebookRegister, true);
        context.startActivity(intent);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done item and the up arrow both close this screen; any other item goes to the base
        // class.
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_done) {
            finish();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onDialogResetPressed(final ResetPasswordDialog dialog) {
        // An empty or malformed address only updates the help text and leaves the dialog open for
        // correction.
        if (dialog.emailAddress.getText() == null || !CommonUtils.isValidEmail(dialog.emailAddress.getText().toString())) {
            if (dialog.resetPasswordHelpText != null) {
                dialog.resetPasswordHelpText.setText(getString(R.string.forget_password_dialog_invalid_email));
            }
        } else {
            // While the request is submitted, the positive button is disabled so it cannot be sent
            // twice; this happens only when the help text view exists.
            if (dialog.resetPasswordHelpText != null) {
                dialog.resetPasswordHelpText.setText(getString(R.string.forget_password_dialog_submitting));

                ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
            UserService.with().resetPassword(dialog.emailAddress.getText().toString(), new ApiServiceDelegate<StandardEndPoint>() {
                @Override
                public void success(StandardEndPoint object) {
                    // The dialog may be dismissed before the reply arrives, so its views are
                    // touched only while getDialog is non-null. On both outcomes the reset button
                    // is hidden and the other button is relabelled OK, which leaves one button to
                    // close the dialog.
                    if (dialog.resetPasswordHelpText != null && dialog.getDialog() != null) {
                        dialog.resetPasswordHelpText.setText(getString(R.string.forget_password_dialog_successful));
                        AlertDialog alertDialog = (AlertDialog) dialog.getDialog();
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.ok);
                    }
                }

                @Override
                public void error(ZenneroError errorMessage) {
                    if (dialog.resetPasswordHelpText != null && dialog.getDialog() != null) {
                        dialog.resetPasswordHelpText.setText(getString(R.string.forget_password_dialog_fail));
                        AlertDialog alertDialog = (AlertDialog) dialog.getDialog();
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.ok);
                    }
                    // The error also goes to handleError after the dialog is updated.
                    handleError(errorMessage);
                }
            });
        }
    }

    @Override
    public void onDialogCancelPressed(ResetPasswordDialog dialog) {
        dialog.dismiss();
    }

    @Override
    protected String getScreenName() {
        // The name follows the current page and uses the same names as the analytics calls in
        // setupViewPager.
        return (pager.getCurrentItem() == 0) ? "Signup" : "Signin";
    }

    class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Titles are read from resources and uppercased when the adapter is built. Their count
         * sets getCount, and getItem returns a SignInFragment for any page other than 0.
         */
        public final String[] TABS = { getString(R.string.signup).toUpperCase(), getString(R.string.signin).toUpperCase()};

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                // The flag is read from the activity's intent whenever the sign-up page is
                // created, and it is passed on as the fragment's argument.
                Boolean fromFacebook = getIntent().getBooleanExtra(kFacebookRegister, false);
                fragment = SignUpFragment.newInstance(fromFacebook);
            } else {
                fragment = new SignInFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS[position];
        }

    }
}
