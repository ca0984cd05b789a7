/*
 * A Dialog with a given theme that sets an optional layout resource as its content when created;
 * the two-argument constructor passes 0, so onCreate sets no content view.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class ProductDetailsDialog extends Dialog {
    private int resId;
    private Context context;
    public ProductDetailsDialog(Context context, int theme) {
        this(context,theme,0);
    }
    public ProductDetailsDialog(Context context, int theme, int layout) {
        super(context, theme);
        this.context=context;
        this.resId=layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resId != 0) {
            this.setContentView(resId);
        }
    }
}
