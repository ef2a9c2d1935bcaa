/*
 * Base fragment that sends loading and error feedback to one of three places, checked in order: a
 * loading overlay in the fragment's own layout, the host activity if it implements
 * _InterfaceFragmentImageLoader, or dialogs the fragment builds itself. On attach it borrows the
 * host's image loader when it can; otherwise it builds its own fetcher with a cache, and only that
 * private loader is paused, flushed and closed by the lifecycle callbacks. All overlay and dialog
 * changes are posted through _Handler. ImageViews that subclasses add to alImageViewNeedRecycle
 * are released on destroy, and onCreate sets up the login callback manager.
 */
package com.evnevo.soccerexpressapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.imageloader.ImageFetcher;
import com.evnevo.AndroidApp.imageloader.ImageWorker;

import java.util.ArrayList;

public abstract class _AbstractFragment extends Fragment {

    /**
     * Key read from the host activity's intent extras in onActivityCreated; a missing key yields
     * false.
     */
    public static final String EXTRA_FIRSTTIME = "FIRSTTIME";

    protected Activity _activity = null;
    protected _InterfaceFragmentImageLoader parentActivity = null;
    /**
     * Set to this in the constructor; the lifecycle methods use it for getResources, getView and
     * getActivity.
     */
    protected _AbstractFragment _self = null;
    protected ResourceTaker rat = null;
    protected Resources rs = null;
    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper; every
     * overlay and dialog change below runs there.
     */
    protected final Handler _Handler = new Handler();
    /**
     * Fallback progress dialog: created lazily by _LoadingDialog and set back to null by
     * _LoadingDialogStopper, so isLoading reads false once it is dismissed.
     */
    protected ProgressDialog topPd = null;
    /**
     * Found in onStart by id llLoadingView; when non-null it takes priority over the host activity
     * and the fallback dialogs.
     */
    protected View vwTopLoading = null;
    protected TextView txtTopLoadingTitle = null;
    protected TextView txtTopLoadingDesc = null;

    /**
     * True when the image loader belongs to the host; the lifecycle methods then leave it alone
     * because the host manages it.
     */
    private boolean bnUsingGlobalLoader = false;

    protected ImageWorker imageLoader;

    /**
     * Subclasses register ImageViews here; onDestroy cancels their pending image work, clears
     * their drawables and empties the list.
     */
    protected ArrayList<ImageView> alImageViewNeedRecycle = new ArrayList<ImageView>();

    protected _AbstractFragment() {
        _self = this;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        rat = ResourceTaker.getInstance(act);
        rs = _self.getResources();
        _activity = act;
        // Only a host that implements the interface gets loading, error and image-loader calls
        // delegated to it; any other host leaves parentActivity null.
        if (act instanceof _InterfaceFragmentImageLoader) {
            parentActivity = (_InterfaceFragmentImageLoader) act;
        }

        if (parentActivity != null) {
            imageLoader = parentActivity.getImageLoader();
            bnUsingGlobalLoader = true;
        } else {
            // With no capable host, the fragment builds its own ImageFetcher with a cache from
            // rat's parameters and becomes responsible for its lifetime.
            imageLoader = new ImageFetcher(getActivity(), 120);
            imageLoader.addImageCache(getFragmentManager(), rat.getImageCacheParams());
            bnUsingGlobalLoader = false;

        }

        if (imageLoader != null) {
            // Fade-in is turned off for whichever loader is in use, including a loader shared with
            // the host.
            imageLoader.setImageFadeIn(false);
        }

        if (ResourceTaker.ISDEBUG)
            Log.d(getClass().getName(), "bnUsingGlobalLoader: " + bnUsingGlobalLoader);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-fetched only if onAttach did not already set them.
        if (rat == null)
            rat = ResourceTaker.getInstance(_activity);

        if (rs == null)
            rs = _self.getResources();

        // The callback manager must exist before it is handed to rat.initFacebookAndWeiboPlugin.
        // The Facebook SDK is initialised with the application context before its display name is
        // set. _activity must already be set by onAttach.
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(_activity.getApplicationContext());
        FacebookSdk.setApplicationName(getString(R.string.fb_app_displayname));
        rat.initFacebookAndWeiboPlugin(_self.getActivity(), savedInstanceState, callbackManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the intent has no extras, bnFirstTime keeps its current value, false by default.
        Bundle b = _activity.getIntent().getExtras();
        if (b != null)
            bnFirstTime = b.getBoolean(EXTRA_FIRSTTIME);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looked up in onStart because the view must exist by then; a fragment without a view or
        // without llLoadingView leaves this null and falls back to the host or to dialogs.
        vwTopLoading = (_self.getView() != null ? _self.getView().findViewById(R.id.llLoadingView) : null);
        if (ResourceTaker.ISDEBUG)
            Log.d(getClass().getName(), "vwTopLoading is " + (vwTopLoading != null ? "not null" : "null"));
        if (vwTopLoading != null) {
            txtTopLoadingTitle = (TextView) vwTopLoading.findViewById(R.id.txtLoadingTitle);
            txtTopLoadingDesc = (TextView) vwTopLoading.findViewById(R.id.txtLoadingDesc);
            // Swallow clicks so views below the loading overlay stay untouchable
            vwTopLoading.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

        // Re-enables the private loader, undoing the setExitTasksEarly(true) from onPause.
        if (!bnUsingGlobalLoader)
            imageLoader.setExitTasksEarly(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!bnUsingGlobalLoader)
            imageLoader.setExitTasksEarly(false);

    }

    @Override
    public void onPause() {
        super.onPause();

        // On pause, a private loader is told to end pending tasks early and its cache is flushed;
        // a shared loader is left to the host.
        if (!bnUsingGlobalLoader) {
            imageLoader.setExitTasksEarly(true);
            imageLoader.flushCache();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels queued loads first so a late result cannot set a drawable on a view whose image
        // was just cleared.
        if (alImageViewNeedRecycle != null && alImageViewNeedRecycle.size() > 0) {
            for (ImageView vwImage : alImageViewNeedRecycle) {
                ImageWorker.cancelWork(vwImage);
                vwImage.setImageDrawable(null);
            }
        }

        alImageViewNeedRecycle.clear();

        // Only a private loader's cache is closed and its placeholder dropped; the host owns the
        // shared one.
        if (!bnUsingGlobalLoader) {
            imageLoader.closeCache();
            imageLoader.setLoadingImage(null);
        }
    }

    /**
     * With an overlay, or with no host, the ids are resolved here and the String version is
     * called; with a host and no overlay the raw ids are passed on so the host resolves them.
     */
    public void showLoading(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl) {
        if (vwTopLoading != null)
            showLoading(rs.getString(intTitleRes), rs.getString(intDescRes), ocl);
        else if (parentActivity != null)
            parentActivity.showLoading(intTitleRes, intDescRes, ocl);
        else
            showLoading(rs.getString(intTitleRes), rs.getString(intDescRes), ocl);
    }

    /**
     * The overlay branch does not use ocl, so a cancel listener takes effect only through the host
     * or the fallback dialog.
     */
    public void showLoading(final String strTitle, final String strDesc, final DialogInterface.OnCancelListener ocl) {
        if (vwTopLoading != null) {
            _Handler.post(new Runnable() {

                @Override
                public void run() {
                    vwTopLoading.setVisibility(View.VISIBLE);
                    if (txtTopLoadingTitle != null)
                        txtTopLoadingTitle.setText(strTitle);
                    if (txtTopLoadingDesc != null)
                        txtTopLoadingDesc.setText(strDesc);
                }
            });
        } else if (parentActivity != null)
            parentActivity.showLoading(strTitle, strDesc, ocl);
        else
            _Handler.post(new _LoadingDialog(strTitle, strDesc, ocl));
    }

    /**
     * Hides whichever loading display showLoading would have chosen, using the same priority
     * order.
     */
    public void dismissLoading() {
        if (vwTopLoading != null) {
            _Handler.post(new Runnable() {

                @Override
                public void run() {
                    vwTopLoading.setVisibility(View.GONE);
                }
            });
        } else if (parentActivity != null)
            parentActivity.dismissLoading();
        else
            _Handler.post(new _LoadingDialogStopper());
    }

    /**
     * Checks the same three places in priority order; returns false when the fallback dialog was
     * never shown or has been dismissed.
     */
    public boolean isLoading() {
        boolean bnLoading = false;
        if (vwTopLoading != null)
            bnLoading = vwTopLoading.getVisibility() == View.VISIBLE;
        else if (parentActivity != null)
            bnLoading = parentActivity.isLoading();
        else if (topPd != null)
            bnLoading = topPd.isShowing();
        return bnLoading;
    }

    /**
     * Every showError overload hands off to the host when one exists; otherwise the call ends in
     * the three- or five-argument String version, which posts an _ErrorDialog.
     */
    public void showError(int intTitleRes, int intDescRes) {
        if (parentActivity != null)
            parentActivity.showError(intTitleRes, intDescRes);
        else
            showError(rs.getString(intTitleRes), rs.getString(intDescRes), null);
    }

    public void showError(int intTitleRes, int intDescRes, DialogInterface.OnCancelListener ocl) {
        if (parentActivity != null)
            parentActivity.showError(intTitleRes, intDescRes, ocl);
        else
            showError(rs.getString(intTitleRes), rs.getString(intDescRes), ocl);
    }

    public void showError(String strTitle, String strDesc) {
        if (parentActivity != null)
            parentActivity.showError(strTitle, strDesc);
        else
            showError(strTitle, strDesc, null);
    }

    public void showError(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
        if (parentActivity != null)
            parentActivity.showError(strTitle, strDesc, ocl);
        else
            _Handler.post(new _ErrorDialog(strTitle, strDesc, ocl));
    }

    public void showError(String strTitle, String strDesc, String strOk, DialogInterface.OnClickListener oclOK, DialogInterface.OnCancelListener ocl) {
        if (parentActivity != null)
            parentActivity.showError(strTitle, strDesc, strOk, oclOK, ocl);
        else{
            _Handler.post(new _ErrorDialog(strTitle, strDesc, strOk, oclOK, ocl));
        }
    }

    /**
     * Posted runnable that shows the shared topPd; reusing one dialog means repeated showLoading
     * calls update its title and text instead of stacking new dialogs.
     */
    protected class _LoadingDialog implements Runnable {
        String strTitle;
        String strDesc;
        String strOk;
        DialogInterface.OnCancelListener ocl = null;
        DialogInterface.OnClickListener oclOK = null;

        protected _LoadingDialog(String strTitle, String strDesc) {
            this.strTitle = strTitle;
            this.strDesc = strDesc;
        }

        protected _LoadingDialog(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
            this.strTitle = strTitle;
            this.strDesc = strDesc;
            this.ocl = ocl;
        }

        public void setOnCancelListener(DialogInterface.OnCancelListener ocl) {
            this.ocl = ocl;
        }

        @Override
        public void run() {

            if (topPd == null) {
                topPd = new ProgressDialog(_activity);
            }

            topPd.setTitle(strTitle);
            topPd.setMessage(strDesc);
            topPd.setIndeterminate(true);

            // Cancellable only when a listener is given. For example, showLoading(t, d, null)
            // produces a dialog the back key cannot close, so only dismissLoading removes it.
            if (ocl == null) {
                topPd.setCancelable(false);
            } else {
                topPd.setCancelable(true);
                topPd.setOnCancelListener(ocl);
            }

            // Shown only if not already showing. BadTokenException, thrown when the activity
            // window is no longer valid, is swallowed so a late post does not crash.
            if (!topPd.isShowing()) {
                if (_AbstractResourceTaker.ISDEBUG)
                    Log.d(getClass().getName(), "Loading Dialog showing");

                try {
                    topPd.show();
                } catch (WindowManager.BadTokenException e) {
                }
            } else {
                if (_AbstractResourceTaker.ISDEBUG)
                    Log.d(getClass().getName(), "Loading Dialog already show");
            }
        }
    }

    /**
     * Dismisses topPd and sets it to null, so the next showLoading builds a fresh dialog.
     */
    protected class _LoadingDialogStopper implements Runnable {
        @Override
        public void run() {
            if (topPd != null) {
                if (_AbstractResourceTaker.ISDEBUG)
                    Log.d(getClass().getName(), "Dismissing Loading Dialog");

                try {
                    topPd.dismiss();
                } catch (Exception e) {
                    if (_AbstractResourceTaker.ISDEBUG)
                        Log.d(getClass().getName(), "Error while Loading Dialog", e);
                }
                topPd = null;
            }
        }
    }

    /**
     * Posted runnable that builds a new AlertDialog on each run from the stored texts and
     * listeners.
     */
    protected class _ErrorDialog implements Runnable {
        String strTitle;
        String strDesc;
        String strCancel;
        String strOk ;
        DialogInterface.OnCancelListener ocl = null;
        DialogInterface.OnClickListener oclOK = null;
        boolean bnDisplayed = false;

        protected _ErrorDialog(String strTitle, String strDesc) {
            this.strTitle = strTitle;
            this.strDesc = strDesc;
            // The cancel label is resolved in the constructor, on the calling thread, from the
            // outer fragment's resources.
            strCancel = _AbstractFragment.this.getResources().getString(R.string.btnCancel);

        }

        protected _ErrorDialog(String strTitle, String strDesc, DialogInterface.OnCancelListener ocl) {
            this.strTitle = strTitle;
            this.strDesc = strDesc;
            this.ocl = ocl;
            strCancel = _AbstractFragment.this.getResources().getString(R.string.btnCancel);
        }

        protected _ErrorDialog(String strTitle, String strDesc,String strOk, DialogInterface.OnClickListener oclOK, DialogInterface.OnCancelListener ocl) {
            this.strTitle = strTitle;
            this.strDesc = strDesc;
            this.strOk = strOk;
            this.oclOK = oclOK;
            strCancel = _AbstractFragment.this.getResources().getString(R.string.btnCancel);
            this.ocl = ocl;
        }

        public void setOnCancelListener(DialogInterface.OnCancelListener ocl) {
            this.ocl = ocl;
        }

        @Override
        public void run() {
            if (!bnDisplayed) {
                bnDisplayed = true;
                try {
                    AlertDialog.Builder alertBldr = new AlertDialog.Builder(_activity);
                    alertBldr.setMessage(strDesc);
                    alertBldr.setTitle(strTitle);


                    // ocl serves both as the dialog's cancel listener and as the neutral button's
                    // action. With ocl null the dialog gets no neutral button at all.
                    if (ocl != null) {
                        alertBldr.setOnCancelListener(ocl);
                    }

                    if (ocl != null) {
                        alertBldr.setNeutralButton(strCancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if (ocl != null)
                                    ocl.onCancel(arg0);
                                else
                                    arg0.dismiss();
                            }
                        });
                    }
                    // A positive button is added only when both a label and a listener are
                    // supplied; the three-argument path sets neither, so it never has one.
                    if(oclOK!=null&&strOk!=null){
                        alertBldr.setPositiveButton(strOk, oclOK);
                    }
                    // Any exception from show is swallowed, so a dialog that cannot be displayed
                    // fails silently.
                    try {
                    alertBldr.show();
                   }
                   catch (Exception localException) {
                   }	
                } finally {
                    // Cleared when run finishes, so posting the same instance again shows another
                    // dialog.
                    bnDisplayed = false;
                }
            }
        }
    }

    /**
     * Gives an ImageView pressed and released images by swapping drawables on touch events instead
     * of using a state list. Call it once per view, because it replaces any existing touch
     * listener.
     */
    public void setImageViewStateChange(final ImageView imageView, final int drawable_press, final int drawable_free) {
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if (ResourceTaker.ISDEBUG)
                    Log.d(getClass().getName(), "onTouch image");
                // The action is read inside onTouch and the image swap is posted to the handler,
                // so the swap happens after the touch call has returned.
                final int action = event.getAction();
                _Handler.post(new Runnable() {
                    public void run() {
                        // DOWN shows the pressed image. UP, CANCEL and OUTSIDE all restore the
                        // free image. Other actions such as MOVE leave the current image
                        // unchanged.
                        if (action == MotionEvent.ACTION_DOWN) {
                            if (ResourceTaker.ISDEBUG)
                                Log.d(getClass().getName(), "ACTION_DOWN image");
                            imageView.setImageResource(drawable_press);
                        } else if (action == MotionEvent.ACTION_UP) {
                            if (ResourceTaker.ISDEBUG)
                                Log.d(getClass().getName(), "ACTION_UP image");
                            imageView.setImageResource(drawable_free);

                        } else if (action == MotionEvent.ACTION_CANCEL) {
                            if (ResourceTaker.ISDEBUG)
                                Log.d(getClass().getName(), "ACTION_CANCEL image");
                            imageView.setImageResource(drawable_free);
                        } else if (action == MotionEvent.ACTION_OUTSIDE) {
                            if (ResourceTaker.ISDEBUG)
                                Log.d(getClass().getName(), "ACTION_OUTSIDE image");
                            imageView.setImageResource(drawable_free);
                        }

                    }
                });
                // The event is not consumed, so the view's own click handling still runs after
                // this listener.
                return false;

            }
        });
    }

//Facebook, weibo Login
    public CallbackManager callbackManager;
	/**
	 * Public and mutable; in this class only onActivityCreated writes it, from the EXTRA_FIRSTTIME
	 * extra.
	 */
	public boolean bnFirstTime = false;
}
