/*
 * Saves an edited profile in a fixed order: photo deletions first, then photo uploads, then the
 * UMS field update, with each step started from the previous one's success callback. The first
 * failure shows its message as a toast and ends the chain, leaving the activity open. Only after
 * the UMS update succeeds is the map merged into the user object and cached through SnsCache. The
 * activity is then closed, either returning RESULT_OK to its caller or opening MainActivity.
 */
package com.jalvonex.tpl.sns.biz;

import android.app.Activity;

import com.jalvonex.tpl.sns.MainActivity;
import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.type.ResultStatus;
import com.jalvonex.tpl.sns.common.data.SnsDataApi;
import com.jalvonex.tpl.sns.common.ui.base.act.MBaseActivity;
import com.jalvonex.tpl.sns.user.act.UserInfoActivity;
import com.mob.ums.OperationCallback;
import com.mob.ums.UMSSDK;
import com.mob.ums.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 更新用户信息的工具类
 */
public class UserInfoUpdater {


    /**
     * 开始更新数据
     *
     * @param currentUser      旧的用户对象
     * @param activity         要更新的界面
     * @param map              更新的表键值集合
     * @param addPhotos        添加的图片数组
     * @param deletedPhotosIds 要删除的图片id数组
     * @param fromMain         完成后是否跳转 MainActivity
     */
    public static void updateUserAndImages(User currentUser, final UserInfoActivity activity, final HashMap<String, Object> map, final String[] addPhotos, final String[] deletedPhotosIds, final boolean fromMain) {
        // Counts treat a null array as zero.
        System.out.println("删除数量：" + (deletedPhotosIds == null ? 0 : deletedPhotosIds.length) + ">>>>>>更新数量：" + (addPhotos == null ? 0 : addPhotos.length));
        // Deletions take precedence because deleteImagesThenUpdate goes on to upload the added
        // photos itself; uploads alone come next, and with neither the fields are submitted
        // directly.
        if (deletedPhotosIds != null && deletedPhotosIds.length > 0) {
            deleteImagesThenUpdate(currentUser, deletedPhotosIds, addPhotos, map, activity, fromMain);
        } else if (addPhotos != null && addPhotos.length > 0) {
            uploadImages(currentUser, addPhotos, map, activity, fromMain);
        } else {
            submitUserInfo(currentUser, activity, map, fromMain);
        }
    }

    /**
     * 先删除图片，再更新图片，最后更新UMS数据
     *
     * @param user         旧的用户对象
     * @param deleteImages   要删除的图片id数组
     * @param map          更新的表键值集合
     * @param activity     要更新的界面
     * @param updateImages   添加的图片数组
     * @param fromMain     完成后是否跳转 MainActivity
     */
    public static void deleteImagesThenUpdate(final User user, final   String[] deleteImages, final String[] updateImages,
                                              final HashMap<String, Object> map, final MBaseActivity activity, final boolean fromMain){
        // Uploads begin only after the deletions succeed, so a failed deletion skips both the
        // uploads and the field update.
        SnsDataApi.deleteUserPhotos(deleteImages, new OperationCallback<Integer>() {

            @Override
            public void onSuccess(Integer result) {
                if (updateImages != null && updateImages.length > 0) {
                    uploadImages(user, updateImages, map, activity, fromMain);
                } else {
                    // With nothing to upload, the photo-success toast is shown here because
                    // uploadImages, which normally shows it, is skipped.
                    activity.showIconToast(activity.getString(R.string.comm_update_img_success), ResultStatus.SUCCESS);
                    submitUserInfo(user, activity, map, fromMain);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                activity.showIconToast(t.getMessage(), ResultStatus.FAILED);
            }
        });
    }

    /**
     * 更新图片，再更新UMS数据
     *
     * @param currentUser 旧的用户对象
     * @param newImages   添加的图片数组
     * @param map         更新的表键值集合
     * @param activity    要更新的界面
     * @param fromMain    完成后是否跳转 MainActivity
     */
    public static void uploadImages(final User currentUser, final String[] newImages, final HashMap<String, Object> map, final MBaseActivity activity, final boolean fromMain) {
        SnsDataApi.addUserPhotos(newImages, new OperationCallback<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> result) {
                activity.showIconToast(activity.getString(R.string.comm_update_img_success), ResultStatus.SUCCESS);
                submitUserInfo(currentUser, activity, map, fromMain);
            }

            @Override
            public void onFailed(Throwable t) {
                activity.showIconToast(t.getMessage(), ResultStatus.FAILED);
            }
        });
    }

    /*
     * 更新UMS数据，如旧用户对象为空，则新建对象
     */
    private static void submitUserInfo(final User currentUser, final MBaseActivity activity, final HashMap<String, Object> map, final boolean fromMain) {
        // The map goes to UMS as given; the local user is changed only after the server accepts
        // it.
        UMSSDK.updateUserInfo(map, new OperationCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                activity.showIconToast(activity.getString(R.string.comm_modify_success), ResultStatus.SUCCESS);
                User user;
                if (currentUser != null) {
                    user = currentUser;
                } else {
                    user = new User();
                }
                // The same map updates the local copy, so the cached user matches what was sent; a
                // newly created User holds only these fields.
                user.parseFromMap(map);
                SnsCache.saveUser(user);
                // When fromMain is true, MainActivity is opened through startWithUpdateCheck with
                // false; otherwise the caller gets RESULT_OK. In both cases this activity then
                // finishes.
                if (fromMain) {
                    MainActivity.startWithUpdateCheck(activity, false);
                } else {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();

            }

            @Override
            public void onFailed(Throwable t) {
                activity.showIconToast(t.getMessage(), ResultStatus.FAILED);
            }
        });
    }

    /**
     * 由出生年份计算年龄
     */
    public static int calcAge(int year) {
        // Subtracts by calendar year only, ignoring month and day: a birth year of 1990 gives the
        // current year minus 1990.
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        return thisYear - year;
    }

}
