// Stand-in for the unserved library Toasty (package es.dmoral.toasty): only the members this app
// calls. normal(...) builds a short Android Toast with the message; with an icon, the toast shows
// the message beside it on a dark rounded background.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast normal(Context context, CharSequence message) {
        return normal(context, message, null);
    }

    public static Toast normal(Context context, CharSequence message, Drawable icon) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        if (icon != null) {
            float density = context.getResources().getDisplayMetrics().density;
            TextView view = new TextView(context);
            view.setText(message);
            view.setTextColor(Color.WHITE);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            view.setCompoundDrawablePadding((int) (8 * density));
            view.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6353A3E);
            background.setCornerRadius(24 * density);
            view.setBackground(background);
            toast.setView(view);
        }
        return toast;
    }
}
