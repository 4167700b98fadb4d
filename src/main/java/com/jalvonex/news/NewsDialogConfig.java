/*
 * Supplies the page-to-adapter table that the jimu GUI theme reads. When one of these four page
 * classes is shown with this theme, the mapped class builds its interface.
 */
package com.jalvonex.news;

import com.jalvonex.news.user.about.AboutPage;
import com.jalvonex.news.user.about.AboutPageAdapter;
import com.jalvonex.news.user.feedback.FeedbackPage;
import com.jalvonex.news.user.feedback.FeedbackPageAdapter;
import com.jalvonex.news.user.photo.PhotoFolderController;
import com.jalvonex.news.user.photo.PhotoGalleryPage;
import com.jalvonex.news.user.photo.PhotoGridController;
import com.jalvonex.news.user.photo.PhotoPickerDialog;
import com.mob.jimu.gui.Page;
import com.mob.jimu.gui.PageAdapter;
import com.mob.jimu.gui.Theme;

import java.util.HashMap;

/**
 * 关于、意见反馈和选图页面的主题：为每个页面指定构建界面的适配器
 */
public class NewsDialogConfig extends Theme {

    @Override
    protected void initPageAdapters(HashMap<Class<? extends Page>, Class<? extends PageAdapter>> adapters) {
        adapters.put(AboutPage.class, AboutPageAdapter.class);
        adapters.put(FeedbackPage.class, FeedbackPageAdapter.class);
        // The photo picker dialog and the gallery page are driven by controller classes, which are
        // registered here in the adapter role.
        adapters.put(PhotoPickerDialog.class, PhotoFolderController.class);
        adapters.put(PhotoGalleryPage.class, PhotoGridController.class);
    }
}
