/*
 * Makes every item of a BottomNavigationView show its label and stops items from sliding sideways
 * when one is selected.
 */
package app.bridanix.com.gansuyunshiapp.utils;

import android.support.design.widget.BottomNavigationView;
import android.support.design.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewHelper {

    //每一项都显示文字，选中时不移动
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
