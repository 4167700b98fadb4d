/*
 * Backs a RecyclerView grid of a user's photos with two modes chosen by editable. In owner mode it
 * shows up to six photos, plus an add cell while there is room. Tapping the add cell opens
 * PhotoOptionDialog, whose callback appends new photos and records their paths in urlMap.
 * Long-pressing a photo opens DeleteDialog: local additions are dropped from the lists, and server
 * photos are deleted through SnsDataApi before leaving the list. In viewer mode it shows the
 * photos or an empty layout, and tapping opens ThumbActivity. The caller reads getUrlValues and
 * getDeletedIds to learn which additions and removals are pending.
 */
package com.jalvonex.tpl.sns.user.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvonex.news.user.photo.PhotoItem;
import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.bean.UserPhoto;
import com.jalvonex.tpl.sns.common.data.SnsDataApi;
import com.jalvonex.tpl.sns.common.util.ImageLoader;
import com.jalvonex.tpl.sns.common.ui.thumb.act.ThumbActivity;
import com.jalvonex.tpl.sns.user.dia.DeleteDialog;
import com.jalvonex.tpl.sns.user.dia.PhotoOptionDialog;
import com.mob.tools.utils.ResHelper;
import com.mob.ums.OperationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 图片列表适配器
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Owner mode when true: the add cell, the add dialog and long-press delete. Viewer mode when
     * false: tap to view. It also changes how getItemCount counts rows, and addPhotos can
     * overwrite it.
     */
    private boolean editable;
    /**
     * Never set back to false in this class, so once set, every later empty list renders the empty
     * layout.
     */
    private boolean showEmpty;  //无图片时，显示空布局


    /**
     * In viewer mode an empty grid shows the empty layout from the start; in owner mode showEmpty
     * stays false, so an empty grid shows one add cell instead.
     */
    public PhotoAdapter(boolean editable) {
        this.editable = editable;
        if(!editable) {
            showEmpty = true;
        }
    }

    private List<PhotoItem> items;

    /**
     * Appends rather than replaces, so repeated calls accumulate photos; each photo also goes into
     * originalPhotos, which later decides which removals count in getDeletedIds. Null or empty
     * input leaves the lists alone but, in viewer mode, turns on the empty layout; either way it
     * ends with a full refresh.
     */
    public void addPhotos(List<UserPhoto> photos, boolean editable) {
        this.editable = editable;
        if (photos != null && photos.size() != 0) {
            this.photos.addAll(photos);
            this.originalPhotos.addAll(photos);
            for(UserPhoto photo : photos) {
                // photoUrls is filled only here, and it is the list that the viewer-mode tap hands
                // to ThumbActivity.
                photoUrls.add(photo.img_url.get());
            }

        }else {
            if(!editable) {
                showEmpty = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Row source for every photo cell; row i shows photos.get(i), and any add cell sits after the
     * last photo.
     */
    private ArrayList<UserPhoto> photos = new ArrayList<>();   //列表里的所有图片
    private ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * Keyed by path, so adding the same local path twice keeps one entry, and deleting that local
     * photo removes it by the same key.
     */
    private HashMap<String, String> urlMap = new HashMap<>();  //本地上传的图片，key与value均为图片地址
    /**
     * Only photos that were in originalPhotos land here, in the order they were removed.
     */
    private ArrayList<UserPhoto> deletedPhotos =new ArrayList<>();
    /**
     * Photos that came in through addPhotos; contains() relies on UserPhoto equality to match the
     * object taken from photos.
     */
    private ArrayList<UserPhoto> originalPhotos = new ArrayList<>();

    /**
     * 获取图片网络地址urls
     */
    public String[] getUrlValues() {
        // Returns urlMap's values in HashMap iteration order, not in the order they were added;
        // with local paths a and b pending, the result holds both in unspecified order, and with
        // none it is a zero-length array.
        String[] urlStrings;
        if (urlMap.isEmpty()) {
            urlStrings = new String[0];
        } else {
            urlStrings = new String[urlMap.size()];
            Object[] keys = urlMap.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                urlStrings[i] = urlMap.get(keys[i]);
            }
        }
        return urlStrings;
    }

    /**
     * 获取需要删除的图片ids数组
     */
    public String[] getDeletedIds() {
        // Copies each removed photo's object_id in removal order; with nothing removed it returns
        // a zero-length array.
        String[] ids;
        if (deletedPhotos.isEmpty()) {
            ids = new String[0];
        } else {
            ids = new String[deletedPhotos.size()];
            for (int i = 0; i < deletedPhotos.size(); i++) {
                ids[i] = deletedPhotos.get(i).object_id.get();
            }
        }
        return ids;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 comes from getItemViewType only for the empty layout; every other row gets the
        // photo cell.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_photo_empty, null);
            holder = new EmptyHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_photo, null);
            holder = new PhotoHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: in viewer mode with no photos, getItemCount is 1 and this returns 0, so the
        // single row is an EmptyHolder, which onBindViewHolder skips.
        return showEmpty && (photos == null || photos.size() == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // EmptyHolder rows carry no data, so only photo cells are bound.
        if(holder instanceof PhotoHolder) {
            final PhotoHolder photoHolder = (PhotoHolder) holder;
            if (editable) { //当前用户是否为自己, 创建者编辑

                // Positions come from holder.getAdapterPosition rather than the position argument
                // so the listeners below see the row's current place after inserts and removals.
                // In owner mode with no photos, the single row is the add cell.
                if(holder.getAdapterPosition() == 0 && getItemCount() == 1) {
                    photoHolder.imageView.setImageResource(R.drawable.comm_add_photo);
                    photoHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cell's role is decided again at click time, because the list may
                            // have changed since binding. A cell that is no longer the lone row,
                            // or no longer the last row with room, falls through to the delete
                            // branch.
                            if (holder.getAdapterPosition() == 0 && getItemCount() == 1) { //无图片时，size为1
                                showPhotoDialog(photoHolder.imageView);
                            } else if (holder.getAdapterPosition() == getItemCount() - 1 && photos.size() < 6) {
                                showPhotoDialog(photoHolder.imageView);
                            } else {
                                final DeleteDialog dialog = new DeleteDialog(photoHolder.imageView.getContext());
                                dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Read by the holder's current position, which must
                                            // point at a photo row for this lookup to succeed.
                                            final UserPhoto photo = photos.get(holder.getAdapterPosition());  //获取图片对象
                                            // A null object_id marks a photo added through the
                                            // dialog in this session and not yet stored on the
                                            // server. It is removed locally, together with its
                                            // pending path in urlMap, without any network call.
                                            if (photo.object_id.isNull()) { //本地添加的图片

                                                if (originalPhotos.contains(photo)) {
                                                    deletedPhotos.add(photo);
                                                }
                                                photos.remove(holder.getAdapterPosition());

                                                urlMap.remove(photo.img_url.get());
                                                notifyPhotoRemoved(holder.getAdapterPosition());
                                                dialog.dismiss();

                                            }else {
                                                // Server photos are removed from the list only in
                                                // onSuccess, so a failed call leaves the grid
                                                // unchanged and just closes the dialog.
                                                SnsDataApi.deleteUserPhotos(new String[]{photos.get(holder.getAdapterPosition()).object_id.get()}, new OperationCallback<Integer>() {
                                                    @Override
                                                    public void onSuccess(Integer integer) {
                                                        super.onSuccess(integer);
                                                        if (originalPhotos.contains(photo)) {
                                                            deletedPhotos.add(photo);
                                                        }
                                                        int position = photos.indexOf(photo);  //the row may have moved since
                                                        photos.remove(position);
                                                        notifyPhotoRemoved(position);
                                                        dialog.dismiss();
                                                    }

                                                    // On failure nothing is recorded in deletedPhotos
                                                    // and no row is removed.
                                                    @Override
                                                    public void onFailed(Throwable t) {
                                                        super.onFailed(t);
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        }else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });

                }else if (holder.getAdapterPosition() == getItemCount() - 1 && photos.size() < 6) {
                    // This cell is the trailing add cell, e.g. with 3 photos the 4 rows end in it
                    // at position 3.
                    photoHolder.imageView.setImageResource(R.drawable.comm_add_photo);

                    // Same click logic as the lone add cell above, because a recycled cell can
                    // change role before it is tapped.
                    photoHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.getAdapterPosition() == 0 && getItemCount() == 1) { //无图片时，size为1
                                showPhotoDialog(photoHolder.imageView);
                            } else if (holder.getAdapterPosition() == getItemCount() - 1 && photos.size() < 6) {
                                showPhotoDialog(photoHolder.imageView);
                            } else {
                                final DeleteDialog dialog = new DeleteDialog(photoHolder.imageView.getContext());
                                dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            final UserPhoto photo = photos.get(holder.getAdapterPosition());  //获取图片对象
                                            if (photo.object_id.isNull()) { //本地添加的图片

                                                if (originalPhotos.contains(photo)) {
                                                    deletedPhotos.add(photo);
                                                }
                                                photos.remove(holder.getAdapterPosition());

                                                urlMap.remove(photo.img_url.get());
                                                notifyPhotoRemoved(holder.getAdapterPosition());
                                                dialog.dismiss();

                                            }else {
                                                // The id is read again from photos at the current
                                                // position; photo, captured above, is what onSuccess
                                                // uses to find the row after the call returns.
                                                SnsDataApi.deleteUserPhotos(new String[]{photos.get(holder.getAdapterPosition()).object_id.get()}, new OperationCallback<Integer>() {
                                                    @Override
                                                    public void onSuccess(Integer integer) {
                                                        super.onSuccess(integer);
                                                        if (originalPhotos.contains(photo)) {
                                                            deletedPhotos.add(photo);
                                                        }
                                                        int position = photos.indexOf(photo);  //the row may have moved since
                                                        photos.remove(position);
                                                        notifyPhotoRemoved(position);
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onFailed(Throwable t) {
                                                        super.onFailed(t);
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        }else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                dialog.show();
                            }

                        }
                    });
                } else {
                    // Fills a real photo row in owner mode from its img_url, with tt_default_photo
                    // as the placeholder.
                    ImageLoader.loadRoundRadiusImage(
                            photoHolder.imageView.getContext().getApplicationContext(),
                            photoHolder.imageView,
                            photos.get(holder.getAdapterPosition()).img_url.get(),
                            R.drawable.tt_default_photo, 0, 2);
                    // For a real photo row the first two tests fail at bind time, so a long press
                    // normally reaches the delete dialog.
                    photoHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (holder.getAdapterPosition() == 0 && getItemCount() == 1) { //无图片时，size为1
                                showPhotoDialog(photoHolder.imageView);
                            } else if (holder.getAdapterPosition() == getItemCount() - 1 && photos.size() < 6) {
                                showPhotoDialog(photoHolder.imageView);
                            } else {
                                final DeleteDialog dialog = new DeleteDialog(photoHolder.imageView.getContext());
                                dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            final UserPhoto photo = photos.get(holder.getAdapterPosition());  //获取图片对象
                                            if (photo.object_id.isNull()) { //本地添加的图片

                                                if (originalPhotos.contains(photo)) {
                                                    deletedPhotos.add(photo);
                                                }
                                                photos.remove(holder.getAdapterPosition());

                                                urlMap.remove(photo.img_url.get());
                                                notifyPhotoRemoved(holder.getAdapterPosition());
                                                dialog.dismiss();

                                            } else {
                                                // Same server-delete flow as the other two branches;
                                                // the row is located again by indexOf in onSuccess.
                                                SnsDataApi.deleteUserPhotos(new String[]{photos.get(holder.getAdapterPosition()).object_id.get()}, new OperationCallback<Integer>() {
                                                    @Override
                                                    public void onSuccess(Integer integer) {
                                                        super.onSuccess(integer);
                                                        if (originalPhotos.contains(photo)) {
                                                            deletedPhotos.add(photo);
                                                        }
                                                        int position = photos.indexOf(photo);  //the row may have moved since
                                                        photos.remove(position);
                                                        notifyPhotoRemoved(position);
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onFailed(Throwable t) {
                                                        super.onFailed(t);
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                dialog.show();
                            }
                            // Returns false, so the long press is reported as not consumed.
                            return false;
                        }
                    });
                }
            } else {//他人显示头像
                // Viewer rows are always photos; there is no add cell and no delete.
                ImageLoader.loadRoundRadiusImage(
                        photoHolder.imageView.getContext().getApplicationContext(),
                        photoHolder.imageView,
                        photos.get(holder.getAdapterPosition()).img_url.get(),
                        R.drawable.tt_default_photo, 0, 2);
                //点击查看图片详细
                photoHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    // Opens ThumbActivity on photoUrls at the tapped position. This lines up
                    // because viewer rows are the photos in the order addPhotos appended their
                    // URLs.
                    @Override
                    public void onClick(View v) {
                        //打开图片浏览界面
                        ThumbActivity.startWithUrls(v.getContext(), photoUrls, holder.getAdapterPosition());

                    }
                });

            }
        }

    }

    /**
     * Opens the picker limited to the slots left, and turns each returned entry into a local
     * UserPhoto with only img_url set. Its object_id stays null, which is how the delete branch
     * later recognises it as local.
     */
    private void showPhotoDialog(ImageView imageView) {
        // Third argument is the number of free slots, e.g. 4 photos allow 2 more and 6 allow 0.
        PhotoOptionDialog photoOptionDialog = new PhotoOptionDialog(imageView.getContext(), false, 6 - photos.size());
        photoOptionDialog.setModifyImageCallback(new PhotoOptionDialog.ModifyImageCallback() {
            @Override
            public void onBitmapGot(Bitmap bmp) {

            }

            @Override
            public void onPhotosChanged(List<HashMap<String, Object>> list, List<PhotoItem> items) {

                PhotoAdapter.this.items = items;
                if(list != null && list.size() != 0) {
                    for (int i = 0; i < list.size(); i++) {

                        HashMap<String, Object> photoHashMap = list.get(i);
                        // Each entry must hold a String[] under "avatar", and only its first
                        // element is used. A missing key yields null, and avatars[0] then throws a
                        // NullPointerException.
                        String[] avatars = (String[]) photoHashMap.get("avatar");
                        UserPhoto userPhoto = new UserPhoto();
                        HashMap<String, Object> objMap = new HashMap<String, Object>();
                        // The map is keyed by the field's own name so that parseFromMap fills just
                        // img_url.
                        objMap.put(userPhoto.img_url.getName(), avatars[0]);
                        userPhoto.parseFromMap(objMap);

                        //将正在设置的图片对象添加到用户列表对象里.
                        photos.add(userPhoto);
                        // Refreshes after each photo, so the add cell moves back one slot per
                        // addition and drops out once six photos are present.
                        notifyDataSetChanged();
                        // The path is stored as both key and value so getUrlValues reports it for
                        // upload until a delete removes it.
                        urlMap.put(avatars[0], avatars[0]);
                    }
                }

            }
        });
        // The dialog starts each time with empty selection lists and index 0, so earlier picks are
        // not carried over.
        ArrayList<PhotoItem> photoArr = new ArrayList<>();
        photoOptionDialog.setList(new ArrayList<String>(), photoArr, 0);
        photoOptionDialog.show();
    }


    /** Tells the list a photo row went; at five photos the add cell comes back after them. */
    private void notifyPhotoRemoved(int position) {
        notifyItemRemoved(position);
        // Going from 6 photos to 5 brings the add cell back, so the row count stays 6. Example:
        // six photos give 6 rows; removing one leaves 5 photo rows, and inserting row 5 for the
        // add cell restores 6.
        if (photos.size() == 5) {
            notifyItemInserted(5);
        }
    }

    @Override
    public int getItemCount() {
        // Default of 6 covers owner mode with six or more photos: the grid is full and shows no
        // add cell.
        int count = 6;
        if (editable) { //本人，可编辑
            if(photos == null ||photos.size() == 0) {
                count = 1;
            }else if(photos.size() < 6) {
                // One extra row for the trailing add cell, e.g. 3 photos give 4 rows.
                count = photos.size() + 1;
            }
        }else {
            if(photos == null || photos.size() == 0) {
                // Even with no photos the viewer gets one row, which getItemViewType turns into
                // the empty layout.
                count = 1;
            }else {
                // Viewer mode has no cap, so every loaded photo gets a row.
                count = photos.size();
            }
        }
        return count;
    }

    /**
     * Makes each photo cell square, a third of the screen width after 75 dp is taken off. Example:
     * 1080 px at a density of 3 makes 75 dp equal 225 px, giving (1080 - 225) / 3 = 285 px per
     * side.
     */
    class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public PhotoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv);

            WindowManager wm = (WindowManager) imageView.getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;

            int widthDim = (screenWidth - ResHelper.dipToPx(imageView.getContext(), 75))/3;

            // The cast requires the iv view in item_user_photo to sit inside a FrameLayout. The
            // params object is changed in place before the cell is laid out, so no setLayoutParams
            // call follows.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = widthDim;
            layoutParams.height = widthDim;

        }
    }

    /**
     * Holds the empty layout; onBindViewHolder binds nothing to it.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);

        }
    }
}
