/*
 * Draws a horizontal strip of text tabs, one per page of a ViewPager, with an underline that
 * follows the pager as it is dragged. setViewPager builds the tabs and registers pageListener. The
 * listener stores the page and drag fraction in posicion and desplazamiento and invalidates, and
 * dispatchDraw reads those two fields to place the underline. muestraTab highlights the chosen tab
 * and scrolls it toward the centre. The strip stays empty until setViewPager is called.
 */
package com.quadera.quadera.slidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.quadera.MainActivity;

/**
 * Tab strip for a {@link ViewPager}: one tab per page title, the current one underlined and kept
 * in sight while the pager moves; tapping a tab shows its page. It takes MainActivity's colours:
 * color_tabs for the strip, color_botones behind the current tab and color_tabstrip for the
 * underline.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The only child of the scroll view, and its children are the tab TextViews in page order.
     * Child index equals page index, which muestraTab, dispatchDraw and the click listeners all
     * rely on.
     */
    private final LinearLayout tabStrip;
    private final Paint paintIndicador = new Paint();
    private ViewPager viewPager;
    /**
     * The page whose tab the underline starts from.
     */
    private int posicion;
    /**
     * The fraction, from 0 to 1, that the pager has been dragged toward page posicion + 1, as
     * onPageScrolled reports it.
     */
    private float desplazamiento;
    /**
     * Dark grey until setViewPager finds a MainActivity to read the colour from.
     */
    private int colorTabActual = Color.DKGRAY;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            posicion = position;
            desplazamiento = positionOffset;
            // Without this, dispatchDraw would not run again, and the underline would lag behind
            // the drag.
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            posicion = position;
            // The offset is cleared so that the underline sits wholly under the selected tab, even
            // if no further scroll callback arrives.
            desplazamiento = 0;
            muestraTab(position);
            invalidate();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // This stretches tabStrip to the view's width when the tabs together are narrower than it.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The default underline colour, kept when the context is not MainActivity.
        paintIndicador.setColor(Color.YELLOW);
    }

    /**
     * Builds the tabs from the pager's adapter; call it again after replacing the adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops it from moving this underline. Passing the same
        // pager twice still leaves just one listener on it.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(pageListener);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (getContext() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getContext();
            setBackgroundColor(Color.parseColor(mainActivity.color_tabs));
            colorTabActual = Color.parseColor(mainActivity.color_botones);
            paintIndicador.setColor(Color.parseColor(mainActivity.color_tabstrip));
        }
        // Clearing the strip lets repeated calls rebuild the tabs instead of appending duplicates.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // This is 16dp in pixels, for example 32 px at a density of 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index gives each click listener its own page number.
            final int pagina = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(pagina);
                }
            });
            tabStrip.addView(tab, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // Syncs to the pager's current page, since no page callback reports the page that is
        // already shown.
        posicion = viewPager.getCurrentItem();
        desplazamiento = 0;
        muestraTab(posicion);
    }

    private void muestraTab(final int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setBackgroundColor(i == position ? colorTabActual : Color.TRANSPARENT);
        }
        // Posted so the position is read later rather than from tabs just added, whose left and
        // width may still be 0.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabStrip.getChildAt(position);
                // Centres the tab: with a tab at left 600 and width 200 in a view 1000 wide, this
                // scrolls to 600 - 400 = 200. A position with no tab scrolls nothing.
                if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    /**
     * Underline under the current tab, sliding towards the next one while the pager is dragged.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(posicion);
        // With no tab at posicion, for example with an empty adapter, no underline is drawn.
        if (tab == null) return;
        float izquierda = tab.getLeft();
        float derecha = tab.getRight();
        View siguiente = tabStrip.getChildAt(posicion + 1);
        // The edges are interpolated toward the next tab. With tab 0 at 0..200, tab 1 at 200..350
        // and an offset of 0.5, the underline spans 100..275.
        if (siguiente != null && desplazamiento > 0) {
            izquierda += (siguiente.getLeft() - izquierda) * desplazamiento;
            derecha += (siguiente.getRight() - derecha) * desplazamiento;
        }
        // The bar is 4dp tall and sits on the bottom edge.
        float alto = getResources().getDisplayMetrics().density * 4;
        canvas.drawRect(izquierda, getHeight() - alto, derecha, getHeight(), paintIndicador);
    }
}
