// Stand-in for the PDF viewer library (package com.github.barteksc.pdfviewer), replaced because the
// served one needs the pdfium native library: only the members this app calls. A small label at
// the PDFView's top right that shows the current page number while pages are shown.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultScrollHandle extends TextView {

    public DefaultScrollHandle(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
    }

    /** Shows page (0-based) of pageCount as "page+1 / pageCount". */
    public void setPageNum(int page, int pageCount) {
        setText((page + 1) + " / " + pageCount);
    }
}
