package com.quadera.quadera.slidingtabs;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quadera.quadera.Comida;
import com.quadera.quadera.ComidasAdapter;
import com.quadera.quadera.MainActivity;
import com.quadera.quadera.R;
import com.quadera.quadera.Rubro;
import com.quadera.quadera.Tablas;
import com.quadera.quadera.modelo.carta.Category;
import com.quadera.quadera.modelo.carta.ComidaProducto;
import com.quadera.quadera.modelo.carta.Modifier;
import com.quadera.quadera.modelo.carta.ObjetoABM;
import com.quadera.quadera.modelo.carta.VariantGroup;
import com.quadera.quadera.ui.AdapterModifierGroup;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Shows the rubros as tabs of a {@link SlidingTabLayout} over a {@link ViewPager}.
 */
public class SlidingTabsBasicFragment extends Fragment {

    /**
     * A custom {@link ViewPager} title strip which looks much like Tabs present in Android v4.0 and
     * above, but is designed to give continuous feedback to the user when scrolling.
     */
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    ArrayList<ObjetoABM> objetosSeleccionados = new ArrayList<>();

    private FrameLayout frameButtonAgregar;
    private AppCompatButton buttonAgregar;
    private MainActivity mainActivity;
    private RecyclerView recyclerView;
    private AdapterModifierGroup adapterModifierGroup;
    private ArrayList<Modifier> modifiers;

    /**
     * Inflates the {@link View} which will be displayed by this {@link Fragment}, from the app's
     * resources.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    /**
     * This is called after the {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has finished.
     * Here we can pick out the {@link View}s we need to configure from the content view.
     *
     * We set the {@link ViewPager}'s adapter to be an instance of {@link SamplePagerAdapter}. The
     * {@link SlidingTabLayout} is then given the {@link ViewPager} so that it can populate itself.
     *
     * @param view View created in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Get the ViewPager and set it's PagerAdapter so that it can display items
        mViewPager = view.findViewById(R.id.viewpager);
        // A fresh adapter is built on every call, so the page set reflects the current rubro list
        // at the time the view is created.
        mViewPager.setAdapter(new SamplePagerAdapter());

		// Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
		// it's PagerAdapter set.
        mainActivity = (MainActivity)getActivity();
		mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        // Binding the tab strip must come after the adapter is set, because the strip builds its
        // tabs from the adapter's count and titles.
        mSlidingTabLayout.setViewPager(mViewPager);
	}


    public void eligeTab(int cualtab) {
        mViewPager.setCurrentItem(cualtab);
    }

    public int getPosition() {
        return  mViewPager.getCurrentItem();
    }

    public void deselige() {
        // Steps back one page; on the first page (position 0) nothing happens rather than passing
        // -1 to the pager.
        int position = getPosition() - 1;
        if (position >= 0) {
            mViewPager.setCurrentItem(position);
        }
    }

    public void selectModifier(Modifier modifier, VariantGroup variantGroup) {
        // adapterModifierGroup is never assigned in this class, so this call depends on it being
        // set before selectModifier runs.
        adapterModifierGroup.selectModifier(modifier, variantGroup);
        updateButtonAdd();
    }

    /**
     * Accent background with white text when the selected modifiers are valid, grey with black
     * text otherwise; the label always shows the total.
     */
    private void updateButtonAdd() {
        if (adapterModifierGroup.validTicketModifiers()) {
            // Context.getColor exists only from API 23 (M); older devices use the Resources lookup
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                frameButtonAgregar.setBackgroundColor(mainActivity.getColor(R.color.colorAccent));
            } else {
                frameButtonAgregar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
            buttonAgregar.setTextColor(Color.WHITE);
        } else {
            frameButtonAgregar.setBackgroundColor(Color.LTGRAY);
            buttonAgregar.setTextColor(Color.BLACK);
        }
        // The total is kept in cents, so 1250 is shown as 12.5 in the default locale's currency
        // symbol.
        double total = adapterModifierGroup.getTotal();
        buttonAgregar.setText(getString(R.string.num_total_vh, total / 100,
                Currency.getInstance(Locale.getDefault()).getSymbol()));
    }

    private void agregarOnClick() {

    }

    /**
     * The {@link PagerAdapter} which provides the pages to the {@link ViewPager}.
     *
     * Each page holds a {@link ListView} with the comidas of one rubro; the first page shows
     * the favoritas.
     */
    public class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per rubro; page 0 is the favoritas page, so the rubro list is expected to
            // hold an entry at index 0 for its title.
            return MainActivity.getRubrosADibujar().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page object returned by instantiateItem is the page View itself, so identity
            // comparison is enough.
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MainActivity.getRubrosADibujar().get(position).getNomrubro();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getActivity().getLayoutInflater()
                    .inflate(R.layout.pager_item, container, false);
            // The view must be added to the container here; the pager does not attach it itself.
            container.addView(view);
            ListView lv = view.findViewById(R.id.list_comidas_tabs);
            ArrayList<Comida> comidas;

            // Page 0 ignores the rubro at that index and lists favourite comidas instead.
            if (position != 0) {
                Rubro category = MainActivity.getRubrosADibujar().get(position);
                // A rubro with subcategories lists the comidas of all its subrubros; otherwise
                // only those of its own code.
                if (category.getSubcategorias().size() > 0)
                    comidas = Tablas.busca_comidas_por_codsrubros(Tablas.getCodigosSubRubros(category));
                else
                    comidas = Tablas.busca_comidas_por_codrubro(category.getCodrubro());
            } else {
                comidas = Tablas.busca_comidas_favoritas();
            }

            ComidasAdapter comidasAdapter = new ComidasAdapter(mainActivity, comidas, R.layout.row_comidas_nuevo, R.id.textView_nombre_comida,
                    mainActivity.getFragmentPedido(), "Elige desde tabs");
            lv.setAdapter(comidasAdapter);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same View that instantiateItem added and returned.
            container.removeView((View) object);
        }

        public void elige(ObjetoABM elegido) {
            // A Category restarts the selection: any earlier chain is cleared before it is added.
            if (elegido instanceof Category) {
                if (objetosSeleccionados == null)
                    objetosSeleccionados = new ArrayList<>();
                if (objetosSeleccionados.size() > 0 && objetosSeleccionados.get(0) != null)
                    objetosSeleccionados.clear();
            } else if (elegido instanceof ComidaProducto) {
                // A product without variations is not added and the pager is left untouched.
                if (!((ComidaProducto) elegido).tieneVariaciones()) return;
                // deja solo el primer elemento seleccionado
                if (objetosSeleccionados.size() > 1 && objetosSeleccionados.get(1) != null)
                    while (1 < objetosSeleccionados.size())
                        objetosSeleccionados.remove(1);
            } else
                return;
            // After the trimming above, a product ends up second after the first element, so the
            // list holds at most two items here when starting from one.
            objetosSeleccionados.add(elegido);
            // Replacing the adapter and rebinding the tab strip forces every page and tab to be
            // rebuilt from the updated selection.
            mViewPager.setAdapter(new SamplePagerAdapter());
            mSlidingTabLayout.setViewPager(mViewPager);
            // The second setCurrentItem wins; with two selections it moves to index 2, which the
            // pager clamps if there are fewer pages.
            mViewPager.setCurrentItem(objetosSeleccionados.size() - 1);
            mViewPager.setCurrentItem(objetosSeleccionados.size());
        }

    }
}
