// Stand-in for the PDF viewer library (package com.github.barteksc.pdfviewer), replaced because the
// served one needs the pdfium native library: only the members this app calls. fromFile(...)...load()
// opens the file with Android's PdfRenderer and shows every page as a bitmap (as wide as the view)
// in a vertical ScrollView, pages spacing dp apart, scrolled to defaultPage. A file that cannot be
// opened shows nothing (the error is logged); under Robolectric PdfRenderer has no native part, so
// there every file ends that way.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PDFView extends FrameLayout {
    private final ScrollView scrollView;
    private final LinearLayout pages;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pages, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this::updateHandle);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private int spacingDp;
        private DefaultScrollHandle handle;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** PdfRenderer draws the page with its annotations' appearance as stored; accepted for the call chain. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            this.handle = handle;
            return this;
        }

        public Configurator spacing(int dp) {
            spacingDp = dp;
            return this;
        }

        public void load() {
            post(() -> show(file, defaultPage, spacingDp, handle));
        }
    }

    /**
     * Renders every page at once on the UI thread, each as a full bitmap as wide as the view, with
     * no zoom or swipe; the library decodes in a background task and renders only the visible
     * parts of pages as tiles.
     */
    private void show(File file, int defaultPage, int spacingDp, DefaultScrollHandle handle) {
        pages.removeAllViews();
        if (scrollHandle != null) removeView(scrollHandle);
        scrollHandle = handle;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int spacing = (int) (spacingDp * getResources().getDisplayMetrics().density);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(getContext());
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = i == 0 ? 0 : spacing;
                    pages.addView(image, params);
                }
            }
        } catch (Exception | LinkageError e) {
            Log.e("PDFView", "cannot show " + file, e);
            return;
        }
        if (scrollHandle != null) {
            addView(scrollHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        final int target = Math.max(0, Math.min(defaultPage, pages.getChildCount() - 1));
        scrollView.post(() -> {
            if (pages.getChildCount() > 0) scrollView.scrollTo(0, pages.getChildAt(target).getTop());
            updateHandle();
        });
    }

    /**
     * Unlike the library's handle, this label cannot be dragged to jump through pages; it shows
     * the last page whose top is at or above the scroll position, so page tops 0, 1200 and 2400
     * with scroll 1500 give index 1, shown as "2 / 3".
     */
    private void updateHandle() {
        if (scrollHandle == null || pages.getChildCount() == 0) return;
        int y = scrollView.getScrollY();
        int current = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getTop() <= y) current = i;
        }
        scrollHandle.setPageNum(current, pages.getChildCount());
    }
}
