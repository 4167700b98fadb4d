/*
 * Drives the about screen. On create it gives the window a white background, inflates the layout,
 * binds five views and starts an InfoLoader for the about action; on start it sets the title. The
 * loader callbacks share the progressDialog field: onStart shows it and both outcomes dismiss it.
 * On success the views are filled from the first returned model, which is also saved to
 * AboutInfoStore. When the result is null, the stored copy is used instead, and errors end in a
 * no-network toast or an error dialog.
 */
package com.jalvonex.news.user.about;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.news.common.model.AboutInfo;
import com.jalvonex.news.common.model.Constants;
import com.jalvonex.news.common.model.Model;
import com.jalvonex.news.common.request.InfoLoader;
import com.jalvonex.news.common.utils.prefs.AboutInfoStore;
import com.jalvonex.news.common.ui.dialog.ErrorDialog;
import com.jalvonex.news.common.ui.dialog.ProgressDialog;
import com.jalvonex.news.common.utils.NetWorkHelper;
import com.jalvonex.news.common.utils.ToastUtils;
import com.jalvonex.news.user.components.PageComponent;
import com.bumptech.glide.Glide;
import com.mob.jimu.gui.Page;
import com.mob.tools.utils.ResHelper;

public class AboutPageAdapter extends PageComponent {

    private TextView companyNameView;
    private TextView contentView;
    private TextView rightsView;
    private TextView appNameView;
    private ImageView logoView;
    private ProgressDialog progressDialog;

    /**
     * The cast assumes the page is an AboutPage; any other Page throws ClassCastException.
     */
    @Override
    public void onCreate(Page page, Activity activity) {
        onCreatePage((AboutPage) page, activity);
    }

    @Override
    public void onStart(Page page, Activity activity) {
        onStartPage((AboutPage) page, activity);
    }

    /**
     * Runs the base onCreate before it builds the views and starts the load.
     */
    public void onCreatePage(AboutPage page, Activity activity) {
        super.onCreate(page, activity);
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        initViews(activity);
    }

    /**
     * The title is set again on every start, after the base onStart.
     */
    public void onStartPage(AboutPage page, Activity activity) {
        super.onStart(page, activity);
        setTitle("news_hs_about_us");
    }

    /**
     * Inflates with no parent and finds each view by its id name through findView.
     */
    private void initViews(Activity activity) {
        View rootView = LayoutInflater.from(activity).inflate(
                getLayoutRes("news_hs_about_layout"), null);
        activity.setContentView(rootView);
        companyNameView = (TextView) findView(rootView, "tvCompanyName");
        contentView = (TextView) findView(rootView, "tvAboutContent");

        rightsView = (TextView) findView(rootView, "tvRights");
        appNameView = (TextView) findView(rootView, "tvAppName");
        logoView = (ImageView) findView(rootView, "ivLogo");

        // Loading starts only after all five view fields are set, because the success callback
        // writes into them.
        loadAboutInfo();
    }


    /**
     * Each call creates a new loader and callback; the callbacks resolve context and theme through
     * getPage at the moment they run.
     */
    private void loadAboutInfo() {
        InfoLoader loader = new InfoLoader();
        loader.setCallback(new InfoLoader.LoadCallback() {
            @Override
            public void onStart() {
                Log.e("AboutPageAdapter", "=== onStart >>>");
                // Any dialog still showing is closed before the field is replaced, so only one
                // dialog is ever tracked.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog
                        .Builder(getPage().getContext(), getPage().getTheme())
                        .show();
            }

            @Override
            public void onSuccess(Model[] models) {
                Log.e("AboutPageAdapter", "=== onComplete >>>");
                AboutInfoStore aboutInfoStore = AboutInfoStore.getInstance(getPage().getContext());
                AboutInfo aboutInfo = new AboutInfo();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A null result falls back to the cached map. If nothing is cached, the method
                // returns and the views keep their layout text; otherwise the store is read again
                // and copied into a new AboutInfo.
                if (models == null) {
                    if (aboutInfoStore.loadAboutInfo() == null) {
                        return;
                    } else {
                        aboutInfo.fromMap(aboutInfoStore.loadAboutInfo());
                    }
                } else {
                    // Only the first model is used, and it is saved as a map so that a later null
                    // result can still show it.
                    aboutInfo = (AboutInfo) models[0];
                    aboutInfoStore.saveAboutInfo(aboutInfo.toMap());
                }
                Log.e("AboutPageAdapter", "=== onComplete company_name >>> " + aboutInfo.companyName.get());
                companyNameView.setText(aboutInfo.companyName.get());
                contentView.setText(aboutInfo.aboutDesc.get());

                rightsView.setText(aboutInfo.copyright.get());
                appNameView.setText(aboutInfo.appName.get());
                // If the icon fails to load, Glide shows the bitmap resource named news_logo,
                // which is looked up by name.
                Glide.with(getPage().getContext()).load(aboutInfo.appIcon.get())
                        .error(ResHelper.getBitmapRes(getPage().getContext(), "news_logo"))
                        .into(logoView);
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                Log.e("AboutPageAdapter", "=== onError >>>");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String errMsg= t.getMessage();
                // Failures that netWorkCanUse rejects show the no-network toast; all others open
                // an error dialog titled with the about-us string, carrying the throwable and its
                // message.
                if (!NetWorkHelper.netWorkCanUse(t)) {
                    ToastUtils.noNetwork(getPage().getContext());
                } else {
                    ErrorDialog.Builder builder =
                            new ErrorDialog.Builder(getPage().getContext(), getPage().getTheme());

                    int titleId = ResHelper.getStringRes(getPage().getContext(),
                            "news_hs_about_us");

                    builder.setTitle(getPage().getContext().getString(titleId));
                    builder.setThrowable(t);
                    builder.setMessage(errMsg);
                    builder.show();

                }
            }
        });
        loader.load(Constants.ActionType.ABOUT_INFO_ACTION);
    }

}
