/*
 * Shows provider sign-in buttons and passes the outcome to the host SocialLoginActivity. onCreate
 * builds a SocialAuthHelper with this fragment as its callback; onCreateView wires the buttons,
 * reads the background drawable and web client id from theme attributes, then starts the intro
 * animation and background load. A click records the provider name, shows the progress bar and
 * asks the helper to sign in; results come back through onActivityResult and the helper callbacks,
 * which hide the progress bar and, on success, call the activity's startSignIn. The host must be a
 * SocialLoginActivity, since success and skip both cast to it.
 */
package com.elnolin.sociallogin.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorvinex.imageutil.ScalingUtilities;

import lib.chess.common.RAnim;
import social.login.core.AppResourceIds;
import app.resources.LayoutRes;
import social.login.core.SocialAuthHelper;
import app.resources.ViewIds;

/**
 * Fragment offering Google, Facebook and Twitter sign-in buttons.
 */
public class SocialLoginFragment extends Fragment
        implements SocialAuthHelper.SocialAuthCallback, View.OnClickListener {

    private boolean fromLogin;
    private String providerName, webClientId;
    private Button googleButton, facebookButton, twitterButton;
    private SocialAuthHelper authHelper;
    private ImageView backgroundImage;
    private TextView brandNameView;
    private ProgressBar progressBar;

    private void startIntroAnimation() {
        ObjectAnimator brandNameAnimation;

        // The brand name rises from 350 pixels below its place while the three buttons drop from
        // 350 pixels above, each over 800 ms.
        brandNameAnimation = ObjectAnimator.ofFloat(brandNameView, "translationY", 350.0f, 0);
        brandNameAnimation.setDuration(800);

        ObjectAnimator bgImgAnimationAlpha =
                ObjectAnimator.ofFloat(backgroundImage, "alpha", 0.5f, 1.0f);
        bgImgAnimationAlpha.setDuration(300);

        ObjectAnimator bgImgAnimationXScale =
                ObjectAnimator.ofFloat(backgroundImage, "scaleX", 0.25f, 1.0f);

        ObjectAnimator bgImgAnimationYScale =
                ObjectAnimator.ofFloat(backgroundImage, "scaleY", 0.25f, 1.0f);

        bgImgAnimationXScale.setDuration(350);
        bgImgAnimationYScale.setDuration(350);

        ObjectAnimator googleAnimation = ObjectAnimator.ofFloat(googleButton, "translationY", -350.0f, 0);
        ObjectAnimator facebookAnimation = ObjectAnimator.ofFloat(facebookButton, "translationY", -350.0f, 0);
        ObjectAnimator twitterAnimation = ObjectAnimator.ofFloat(twitterButton, "translationY", -350.0f, 0);

        googleAnimation.setDuration(800);
        facebookAnimation.setDuration(800);
        twitterAnimation.setDuration(800);

        AnimatorSet animatorSet = new AnimatorSet();
        // No animator waits on another, so the background's 350 ms scale and 300 ms fade run
        // alongside the 800 ms slides, all starting together.
        animatorSet.play(bgImgAnimationXScale).with(bgImgAnimationYScale).with(bgImgAnimationAlpha);
        animatorSet.playTogether(brandNameAnimation, googleAnimation, facebookAnimation, twitterAnimation);
        animatorSet.start();
    }

    private Bitmap loadScaledBitmap(final int resourceId){
        if (getActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The screen width in pixels serves as both decode bounds and the target width; null
            // is returned when the fragment has no activity.
            int screenHorizontalPixels = dm.widthPixels;
            return ScalingUtilities.scaleToWidth(
                    ScalingUtilities.decodeResource(
                            getResources(),resourceId, screenHorizontalPixels,
                            screenHorizontalPixels, ScalingUtilities.ScalingLogic.FIT
                    ), screenHorizontalPixels, false
            );
        }

        return null;
    }

    private void loadBackgroundImage(final int resourceId){
        // Posted to the view's queue so decoding runs after the view is set up; the activity is
        // checked again because the fragment may be detached by then.
        backgroundImage.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Bitmap bitmap = loadScaledBitmap(resourceId);
                    if (bitmap != null) {
                        backgroundImage.setImageBitmap(bitmap);
                        Animation animation = AnimationUtils.loadAnimation(getContext(),
                                RAnim.fade_in);
                        backgroundImage.startAnimation(animation);
                    }
                }
            }
        });
    }

    public static SocialLoginFragment newInstance(boolean fromLogin) {
        Bundle args = new Bundle();
        SocialLoginFragment fragment = new SocialLoginFragment();
        // The "folog" key must match the one read in onCreate.
        args.putBoolean("folog", fromLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSignInCancelled() {
        // Cancel, error and failure only hide the progress bar, leaving the buttons available for
        // another try.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSignInError(Exception e) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSignOutComplete() {

    }

    @Override
    public void onSignInSuccess() {
        progressBar.setVisibility(View.GONE);
        SocialLoginActivity activity = (SocialLoginActivity)getActivity();
        if(activity != null) {
            // Passes reason code 1, the provider stored by the last button click and the
            // activity's skip counter.
            activity.startSignIn(providerName, 1, activity.retryCount);
        }
    }

    @Override
    public void onSignInFailed() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRevokeComplete() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK hides the progress bar here, but the helper still receives
        // every result so it can report through the callbacks.
        if(resultCode != Activity.RESULT_OK){
            progressBar.setVisibility(View.GONE);
        }

        authHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.btnGoogle) {
            // Each provider button stores its name for onSignInSuccess before starting; all three
            // pass the web client id read from the theme.
            providerName = "google";
            progressBar.setVisibility(View.VISIBLE);
            authHelper.signInWithGoogle(null, webClientId);
        } else if (id == ViewIds.btnFacebook) {
            providerName = "facebook";
            progressBar.setVisibility(View.VISIBLE);
            authHelper.signInWithFacebook(webClientId);
        } else if (id == ViewIds.btnTwitter) {
            providerName = "twitter";
            progressBar.setVisibility(View.VISIBLE);
            authHelper.signInWithTwitter(webClientId);
        } else if (id == ViewIds.btnSignInLater) {
            // Records the skip through the helper so the activity's next onCreate sees it, then
            // lets the subclass continue.
            authHelper.setSignInSkipped(getContext());
            ((SocialLoginActivity)getActivity()).onLoginSkipped();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLogin = getArguments().getBoolean("folog");
        // The helper is built before any view exists, so it is ready once buttons can be clicked.
        authHelper = new SocialAuthHelper((AppCompatActivity)getActivity(),this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(LayoutRes.fragment_social_login, container, false);
        brandNameView = root.findViewById(ViewIds.brandName);
        backgroundImage = root.findViewById(ViewIds.login_background_img);

        googleButton = root.findViewById(ViewIds.btnGoogle);
        facebookButton = root.findViewById(ViewIds.btnFacebook);
        twitterButton = root.findViewById(ViewIds.btnTwitter);

        Button signInLaterButton = root.findViewById(ViewIds.btnSignInLater);
        TextView msgsLogin = root.findViewById(ViewIds.tvMsgFooter);
        // From the login flow the footer message shows and the sign-in-later button is hidden
        // while keeping its layout space.
        if(fromLogin){
            msgsLogin.setVisibility(View.VISIBLE);
        }else{
            msgsLogin.setVisibility(View.GONE);
        }

        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

        if(fromLogin){
            signInLaterButton.setVisibility(View.INVISIBLE);
        }

        signInLaterButton.setOnClickListener(this);

        progressBar = root.findViewById(ViewIds.progress_bar);
        // Views must be looked up before this call because the animators target them.
        startIntroAnimation();

        int[] attrs = { AppResourceIds.login_background_drawable,
                AppResourceIds.google_web_client_id };

        TypedArray ta = getContext().obtainStyledAttributes(attrs);

        // Index 0 is the background drawable, 0 if the theme lacks it; index 1 is the web client
        // id string, read before recycle releases the array.
        int idx = 0;
        int backgroundResource = ta.getResourceId(idx, 0);
        idx = 1;
        webClientId = ta.getString(idx);
        ta.recycle();

        loadBackgroundImage(backgroundResource);

        return root;
    }
}
