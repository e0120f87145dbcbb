// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer is not served): shows the
// pages of a PDF file one under another (or side by side with swipeHorizontal(true)), each rendered
// with android.graphics.pdf.PdfRenderer at the view's width when it scrolls into sight.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

/**
 * Extends RecyclerView, unlike AndroidPdfViewer's PDFView, which is a RelativeLayout, so
 * RecyclerView's members are reachable on it here; a file that cannot be opened is only logged and
 * leaves the view empty, with no error listener to tell.
 */
public class PDFView extends RecyclerView {
    private PdfRenderer renderer;
    private int spacing;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == HORIZONTAL) outRect.left = spacing;
                    else outRect.top = spacing;
                }
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private boolean swipeHorizontal;
        private int spacing;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** The gap between pages, in pixels. */
        public Configurator spacing(int spacing) {
            // Used as pixels in the item decoration, where AndroidPdfViewer takes this gap in dp.
            this.spacing = spacing;
            return this;
        }

        public void load() {
            closeRenderer();
            PDFView.this.spacing = spacing;
            setLayoutManager(new LinearLayoutManager(getContext(), swipeHorizontal ? HORIZONTAL : VERTICAL, false));
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IOException | RuntimeException e) {
                Log.e("PDFView", "cannot open " + file, e);
            }
            setAdapter(new PageAdapter());
        }
    }

    private class PageAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (renderer == null) return;
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                ((ImageView) holder.itemView).setImageBitmap(bitmap);
            }
        }
    }

    private void closeRenderer() {
        if (renderer != null) renderer.close();
        renderer = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeRenderer();
    }
}
