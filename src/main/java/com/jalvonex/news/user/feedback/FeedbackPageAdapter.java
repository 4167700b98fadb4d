/*
 * Runs the feedback form: a contact field, a question field and a photo grid backed by the shared
 * photos list. The toolbar's right button submits, and it is visible only while the question is
 * non-empty. Submitting shows a progress dialog. On a new thread it then compresses each chosen
 * photo, uploads them all and deletes the compressed copies. Back on the UI thread, the returned
 * URIs go to FeedbackSubmitter with the form fields. The dialog is dismissed on every outcome, and
 * the page finishes only when the submission returns a non-null result.
 */
package com.jalvonex.news.user.feedback;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.jalvonex.news.common.model.Constants;
import com.jalvonex.news.common.request.FeedbackSubmitter;
import com.jalvonex.news.common.request.ImageUploader;
import com.jalvonex.news.common.ui.dialog.ProgressDialog;
import com.jalvonex.news.common.utils.BitmapUtils;
import com.jalvonex.news.common.utils.NetWorkHelper;
import com.jalvonex.news.common.utils.ToastUtils;
import com.jalvonex.news.user.photo.PhotoAdapter;
import com.jalvonex.news.user.photo.PhotoItem;
import com.jalvonex.news.user.photo.PhotoPickerDialog;
import com.jalvonex.news.user.components.PageComponent;
import com.jalvonex.tpl.sns.common.R;
import com.mob.jimu.gui.Page;
import com.mob.tools.RxMob;
import com.mob.tools.utils.ResHelper;
import com.mob.ums.OperationCallback;
import com.mob.ums.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackPageAdapter extends PageComponent implements View.OnClickListener {

    private EditText wxNumberInput;
    private EditText questionInput;
    private TextWatcher questionWatcher;
    private GridView photoGrid;
    private OperationCallback<List<PhotoItem>> pickCallback;
    private PhotoAdapter photoAdapter;
    /**
     * Shared by PhotoAdapter and the picker callback. It starts with one null entry; nulls are
     * skipped during upload, and one null is removed from the copy handed to the picker.
     */
    private List<PhotoItem> photos;
    /**
     * The one tracked progress dialog: it is replaced on each submit and dismissed on every result
     * path.
     */
    private ProgressDialog progressDialog;

    /**
     * The cast assumes the page is a FeedbackPage; any other Page throws ClassCastException.
     */
    @Override
    public void onCreate(Page page, Activity activity) {
        onCreatePage((FeedbackPage) page, activity);
    }

    @Override
    public void onStart(Page page, Activity activity) {
        onStartPage((FeedbackPage) page, activity);
    }

    public void onCreatePage(FeedbackPage page, Activity activity) {
        super.onCreate(page, activity);
        initViews(activity);
    }

    /**
     * The submit button is labelled and hidden on each start; the question watcher shows it once
     * text is typed.
     */
    public void onStartPage(FeedbackPage page, Activity activity) {
        super.onStart(page, activity);
        setTitle("news_hs_feedback");
        titleBar.getToolbarRight().setText(getResString("news_hs_submit"));
        titleBar.getToolbarRight().setVisibility(View.INVISIBLE);
        titleBar.getToolbarRight().setOnClickListener(this);
    }

    private void initViews(Activity activity) {
        View rootView = LayoutInflater.from(activity).inflate(
                R.layout.news_hs_feedback_layout, null);
        activity.setContentView(rootView);
        wxNumberInput = (EditText) findView(rootView, "etWXNumber");
        questionInput = (EditText) findView(rootView, "etQuestion");
        photoGrid = (GridView) findView(rootView, "gvPhoto");
        photos = new ArrayList<PhotoItem>();
        // The null entry is added before the adapter is built, so the grid starts from a one-item
        // list.
        photos.add(null);
        photoAdapter = new PhotoAdapter(getPage().getContext(), photos);
        photoGrid.setAdapter(photoAdapter);
        // The pick callback must exist before the add listener can pass it to a picker.
        initPickCallback();
        photoAdapter.setListener(new PhotoAdapter.Listener() {
            // Removes the item and hands the same list back to the adapter to refresh the grid.
            public void onDelete(PhotoItem photo) {
                photos.remove(photo);
                photoAdapter.setPhotos(photos);
            }

            public void onAddClick() {
                PhotoPickerDialog dialog = new PhotoPickerDialog(getPage().getTheme());
                dialog.setResultCallback(pickCallback);
                // The picker gets a copy with the first null removed, so its changes never reach
                // photos directly, only through pickCallback.
                List<PhotoItem> selected = new ArrayList<PhotoItem>(photos);
                selected.remove(null);
                dialog.setSelectedPhotos(selected);
                dialog.show(getPage().getContext(), null);
            }
        });
        questionWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Checks the whole text after each edit, so clearing the field hides the button again.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    titleBar.getToolbarRight().setVisibility(View.INVISIBLE);
                } else {
                    titleBar.getToolbarRight().setVisibility(View.VISIBLE);
                }
            }
        };
        questionInput.addTextChangedListener(questionWatcher);
    }

    private void initPickCallback() {
        pickCallback = new OperationCallback<List<PhotoItem>>() {
            public void onSuccess(List<PhotoItem> res) {
                updatePhotos(res);
            }

            // Clears and refills the existing list instead of replacing it, because the adapter
            // and the listener above hold this same object. The picker result fully replaces the
            // previous selection.
            public void updatePhotos(List<PhotoItem> photos) {
                FeedbackPageAdapter.this.photos.clear();
                FeedbackPageAdapter.this.photos.addAll(photos);
                photoAdapter.setPhotos(FeedbackPageAdapter.this.photos);
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.getToolbarRight()) {
            // An empty question shows a toast, and nothing is sent.
            if (TextUtils.isEmpty(questionInput.getText().toString())) {
                ToastUtils.show(getPage().getContext(), ResHelper.getStringRes(getPage().getContext(), "news_hs_feedback_empty"), Toast.LENGTH_LONG);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog
                        .Builder(getPage().getContext(), getPage().getTheme())
                        .show();
                // The block runs on a new thread, and its result or error arrives on the UI
                // thread. On success the progress dialog stays up until the submitFeedback
                // callback closes it.
                RxMob.create(new RxMob.QuickSubscribe<String[]>() {
                    protected void doNext(RxMob.Subscriber<String[]> sub) throws Throwable {
                        List<File> sources = new ArrayList<File>();
                        // Example: photos [null, a, b] yields two compressed files; with only the
                        // null entry, the list is empty and no files are uploaded.
                        for (PhotoItem photo : photos) {
                            if (photo != null) {
                                File src = new File(photo.getPath());
                                File dest = BitmapUtils.compressScale(getPage().getContext(), src);
                                sources.add(dest);
                            }
                        }
                        // Upload results are copied into an array sized to the result list. Any
                        // exception from compression or upload skips the rest of this block and
                        // reaches onError.
                        List<String> results = ImageUploader.uploadAll(sources);
                        String[] array = new String[results.size()];
                        results.toArray(array);
                        sub.onNext(array);
                        // Only the files returned by compressScale are deleted, and only after the
                        // URIs have been emitted.
                        for (File f : sources) {
                            f.delete();
                        }
                    }
                }).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<String[]>() {
                    public void onNext(String[] uris) {
                        submitFeedback(uris);
                    }

                    // Upload failures use the same network check as submit failures: a no-network
                    // toast, or else the generic failure toast.
                    public void onError(Throwable t) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (!NetWorkHelper.netWorkCanUse(t)) {
                            ToastUtils.noNetwork(getPage().getContext());
                        } else {
                            ToastUtils.show(getPage().getContext(), ResHelper.getStringRes(getPage().getContext(), "news_hs_feedback_fail"), Toast.LENGTH_LONG);

                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the form map and sends it with the feedback action; its callback closes the progress
     * dialog that onClick left open.
     */
    private void submitFeedback(String[] uris) {
        FeedbackSubmitter submitter = new FeedbackSubmitter();
        submitter.setCallback(new FeedbackSubmitter.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ArrayList<String> result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null result closes the dialog but shows nothing and keeps the page open; a
                // non-null result shows the success toast and finishes the page.
                if (result != null) {
                    ToastUtils.show(getPage().getContext(), R.string.news_hs_feedback_success, Toast.LENGTH_LONG);
                    finish();
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The toast is posted through the question field's view, so it runs on the UI
                // thread whichever thread calls onError.
                questionInput.post(new Runnable() {
                    public void run() {
                        if (!NetWorkHelper.netWorkCanUse(throwable)) {
                            ToastUtils.noNetwork(getPage().getContext());
                        } else {
                            ToastUtils.show(getPage().getContext(), ResHelper.getStringRes(getPage().getContext(), "news_hs_feedback_fail"), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
        // 收集数据
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Without a user, id and nickname are sent as empty strings, so both keys are always
        // present.
        User user = ((FeedbackPage) getPage()).getUser();
        if (user != null) {
            data.put("user_id", user.id.get());
            data.put("user_nickname", user.nickname.get());
        } else {
            data.put("user_id", "");
            data.put("user_nickname", "");
        }
        // The contact text is sent as typed, even when empty; the contact type comes from a string
        // resource.
        data.put("user_contact", wxNumberInput.getText().toString());
        data.put("user_contact_type", getResString("news_hs_feedback_wx_type"));
        data.put("content", questionInput.getText().toString());
        // pics holds the uploaded URIs; it is an empty array when no photo was chosen.
        data.put("pics", uris);
        submitter.setFormData(data);
        submitter.submit(Constants.ActionType.FEED_BACK_ACTION);

    }

}
