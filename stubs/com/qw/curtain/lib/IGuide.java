// Stand-in for the unserved library Curtain (package com.qw.curtain.lib): only the members this app
// calls. The handle a shown guide gives to Curtain.CallBack.
package com.qw.curtain.lib;

import android.view.View;

public interface IGuide {
    /** Finds a view in the guide's top view (the layout given to Curtain.setTopView). */
    View findViewByIdInTopView(int id);

    /**
     * The same with the view's type given, as in findViewByIdInTopView<ImageView>(id). The app calls
     * both forms from Kotlin; Kotlin takes the non-generic one when no type argument is written.
     */
    <T extends View> T findViewByIdInTopView(Integer id);

    /** Closes the guide; Curtain.CallBack.onDismiss follows. */
    void dismissGuide();
}
