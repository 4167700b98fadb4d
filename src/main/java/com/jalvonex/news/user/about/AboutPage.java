/*
 * Page with no added state; AboutPageAdapter casts its page to this type.
 */
package com.jalvonex.news.user.about;

import com.mob.jimu.gui.Page;
import com.mob.jimu.gui.Theme;

public class AboutPage extends Page<AboutPage> {

    public AboutPage(Theme theme) {
        super(theme);
    }

}
