/*
 * Shows tutorials grouped into modules, each holding functions (fxs) whose slides are paged in a
 * ViewPager, with a side drawer listing modules and fxs. The activity takes the module and fx to
 * show from Statics once, falls back to TutorialViewModel after recreation, and keeps both copies
 * in step. Module data comes from a Room table read on background threads. A Firebase version
 * number is compared with the one stored in shared preferences; when it is higher, the modules are
 * downloaded, written over the Room table and read again. Each read rebuilds Modulo's shared list,
 * then refreshes the drawer adapter, pager, title and next-fx button on the UI thread, while slide
 * fragments load images from a local cache filled from Firebase Storage.
 */
package com.quadera.quadera;

import android.arch.lifecycle.ViewModelProviders;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.quadera.quadera.POJOs.modulos.FxsPOJO;
import com.quadera.quadera.POJOs.modulos.Modulo;
import com.quadera.quadera.POJOs.modulos.ModuloPOJO;
import com.quadera.quadera.POJOs.modulos.SlidesPOJO;
import com.quadera.quadera.db.AppDatabase;
import com.quadera.quadera.db.TutorialViewModel;
import com.quadera.quadera.tallyutil.AbstractListAdapter;
import com.quadera.quadera.tallyutil.HackyPhotoViewDrawerLayout;
import com.quadera.quadera.tallyutil.HackyPhotoViewViewPager;
import com.quadera.quadera.tallyutil.SharedPrefGAMR;
import com.quadera.quadera.tallyutil.TallyMethods;
import com.quadera.quadera.ui.AdapterModulosFxs;
import com.quadera.quadera.ui.DepthPageTransformer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Firebase and pager listeners registered in onStart are removed in onStop, so remote reads and
 * page callbacks run only while the activity is visible.
 */
public class ActivityTutorial extends AppCompatActivity {
    /**
     * Set once the separator decoration has been added, so repeated adapter refreshes do not add
     * it again.
     */
    boolean decoro = false;
    private Modulo modulo;
    private FxsPOJO fxsPOJO;
    private AppCompatTextView tvNext;

    /**
     * True only when the activity was first created with the entry-tutorial extra;
     * updateListaModulos then forces the module and fx it names.
     */
    private boolean tutorialIngreso = false;

    private TutorialViewModel tutorialViewModel;

    private 
    AppDatabase db;
    private ArrayList<Modulo> modulos;
    /**
     * Module data version last saved locally; it starts at 0 when nothing is stored, so the first
     * positive version read from Firebase triggers a download.
     */
    private int version;
    private static final String KEY_VERSION_MODULOS = "mypopapp_keyVersionModulos";

    /**
     * Path segment shared by the local image cache directory and the Firebase Storage path of
     * tutorial images.
     */
    private static final String TUTORIALES = "/tutoriales/";
    private static final String JPG = ".jpg";
    /**
     * Prefix that turns an absolute file path into a file URI for Picasso.
     */
    private static final String FILES = "file:///";
    private DatabaseReference mFBDatabase;
    private DatabaseReference refModulos;
    private DatabaseReference refVMod;
    private ValueEventListener listenerVersionModulos;
    private ValueEventListener listenerModulos;

    private RecyclerView recyclerModsFxs;
    private ActivityTutorial activity;
    private HackyPhotoViewDrawerLayout drawer;
    private HackyPhotoViewViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    AdapterModulosFxs adapterModulosFxs;
    private CircleIndicator indicator;
    private ViewPager.SimpleOnPageChangeListener pagerListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);

        activity = this;
        // The ViewModel outlives configuration changes, so it still holds the selection after
        // Statics has been cleared.
        tutorialViewModel = ViewModelProviders.of(this).get(TutorialViewModel.class);
        modulo = Statics.getModulo();
        fxsPOJO = Statics.getFxsPOJO();

        // Statics acts as a one-time hand-off; clearing it keeps a later launch from picking up
        // this selection.
        Statics.setModulo(null);
        Statics.setFxsPOJO(null);

        // Reuses the module list already in memory, falling back to the ViewModel's copy only when
        // it is null or empty.
        modulos = Modulo.getModulos();
        if (modulos == null || modulos.size() == 0){
            modulos = tutorialViewModel.getModulos();
            tutorialViewModel.setModulos(modulos);
        }
        // Both values are replaced together from the ViewModel when either is missing, so a module
        // is never paired with an fx from a different source.
        if (modulo == null || fxsPOJO == null){
            modulo = tutorialViewModel.getModulo();
            fxsPOJO = tutorialViewModel.getFxsPOJO();
        }
        // Writing the values back, even when unchanged, keeps the ViewModel ready for the next
        // recreation.
        tutorialViewModel.setModulo(modulo);
        tutorialViewModel.setFxsPOJO(fxsPOJO);


        recyclerModsFxs = findViewById(R.id.recyclerModsFxs);
        tvNext = findViewById(R.id.tvNext);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the fx that follows the current one and back to its first slide;
                // nothing happens before the drawer adapter exists, because hayOtraFxQSigue
                // returns null then.
                FxsPOJO f = hayOtraFxQSigue();
                if (f != null){
                    if (adapterModulosFxs != null){
                        adapterModulosFxs.seleccionaFx(f);
                        goPos0();
                    }
                }
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The title reads "module title - fx name" when a selection exists; otherwise updateUI
            // later sets a generic one.
            if (modulo != null && fxsPOJO != null) {
                getSupportActionBar().setTitle(modulo.getModuloPOJO().getTitulo() + " - " + fxsPOJO.getNom());
            }
        }

        mViewPager = findViewById(R.id.container);
        indicator = findViewById(R.id.indicator);

        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        // The pager starts with whatever fx was resolved above; with a null fx getCount is 0 and
        // no page is built.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fxsPOJO);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        indicator.setViewPager(mViewPager);
        // The indicator observes the adapter so its dots follow the slide count when setData swaps
        // the fx.
        mSectionsPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        // Room rejects queries on the main thread by default, which is why every DAO call in this
        // activity runs on a new Thread.
        db = Room.databaseBuilder(activity.getApplicationContext(),
                AppDatabase.class, "database-par1").addMigrations(AppDatabase.MIGRATION_1_2)
                .build();

        version = SharedPrefGAMR.leeSharedInt(KEY_VERSION_MODULOS, 0, this);//obtiene la version de los modulos

        mFBDatabase = FirebaseDatabase.getInstance().getReference();// FB DB
        // This first pass shows the locally stored modules without waiting for the Firebase
        // version check started in onStart.
        new Thread(new Runnable() {
            @Override
            public void run() {
                leeModulosBD(activity);
            }
        }).start();


        // The extra is read only on first creation; after a recreation the flag stays false and
        // the ViewModel keeps the selection.
        if (getIntent() != null && savedInstanceState == null){
            String tut = getIntent().getStringExtra("EXTRA_TUTORIAL_DE_INGRESO_POPAPP_RESTO");
            if (tut != null){
                if (tut.equals("EXTRA_TUTORIAL_DE_INGRESO_POPAPP_RESTO")){
                    tutorialIngreso = true;
                }
            }
        }


    }

    /**
     * Listens to the single version value under Modulo.FIRE_URL_Version, and each delivery either
     * downloads modules or rereads Room. The reference and listener are built lazily and reused
     * across onStart calls.
     */
    private void leeVersionModulos(){
        final Context context = activity;
        if (refVMod == null){
            refVMod = mFBDatabase.child(Modulo.FIRE_URL_Version);
        }
        if (listenerModulos == null) {
            listenerVersionModulos = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The stored value must be a whole number, which Firebase delivers as a Long.
                    // Example: with local version 3, a remote 4 downloads the modules, while a
                    // remote 3 or 2 only rereads Room.
                    long versionLeida = (long) dataSnapshot.getValue();
                    if (versionLeida > version) {
                        leeModulosFB(context, versionLeida);
                    } else {// version local igual que FB
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                leeModulosBD(context);
                            }
                        }).start();
                    }
                }

                @Override
                public void onCancelled(DatabaseError errorDB) {
                }
            };
        }
        // Registered in every onStart and removed in onStop, so the current value arrives again
        // each time the activity becomes visible.
        refVMod.addValueEventListener(listenerVersionModulos);
    }
    /**
     * Must run off the main thread; it reads every stored module and hands the list to
     * updateListaModulos.
     */
    private void leeModulosBD(Context context){
        //busca todos los modulos en SQLite
        List<ModuloPOJO> modulosPojoBD = db.moduloDao().getAll();

        updateListaModulos(modulosPojoBD);
    }
    //actualiza la lista de modulos con los id de los fxs
    private void updateListaModulos(List<ModuloPOJO> mods){
        final ArrayList<ModuloPOJO> modulosPOJOS = (ArrayList<ModuloPOJO>)mods;
        ArrayList<Modulo> modulosFinal = new ArrayList<>();
        // Each fx is stamped with its module's id, so later lookups from an fx back to its module
        // through buscaModuloById(fx.getIdModulo()) work.
        for (ModuloPOJO modPojo :
                modulosPOJOS) {
            if (modPojo.getFxs() != null){
                for (String key :
                        modPojo.getFxs().keySet()) {
                    FxsPOJO fx = modPojo.getFxs().get(key);
                    if (fx != null){
                        fx.setIdModulo(modPojo.getId());
                    }
                }
            }
            modulosFinal.add(new Modulo(modPojo));
        }
        // Replaces the shared static list that the adapter and buscaModuloById read.
        Modulo.setModulos(modulosFinal);
        // The held module belongs to the previous list, so it is looked up again by id to point at
        // the fresh instance; it becomes null if that id is gone.
        if (tutorialViewModel.getModulo() != null){
            String modId = tutorialViewModel.getModulo().getModuloPOJO().getId();
            tutorialViewModel.setModulo(Modulo.buscaModuloById(modId));
            modulo = tutorialViewModel.getModulo();
        }
        // The entry tutorial overrides any earlier selection with module "popappmozo" and fx
        // "ingresarMozo"; the local fields change only when that module exists and has fxs.
        if (tutorialIngreso){
            tutorialViewModel.setModulo(Modulo.buscaModuloById("popappmozo"));
            if (tutorialViewModel.getModulo() != null && tutorialViewModel.getModulo().getModuloPOJO().getFxs() != null){
                tutorialViewModel.setFxsPOJO(tutorialViewModel.getModulo().getModuloPOJO().getFxs().get("ingresarMozo"));
                modulo = tutorialViewModel.getModulo();
                fxsPOJO = tutorialViewModel.getFxsPOJO();
            }
        }
        // This method runs on a background thread, and views may only be touched on the UI thread,
        // so the adapter, pager and title updates are posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is created on the first load and afterwards only receives the new
                // module list.
                if (adapterModulosFxs == null){
                    adapterModulosFxs = new AdapterModulosFxs(Modulo.getModulos(), activity);
                } else {
                    adapterModulosFxs.setDataModulos(Modulo.getModulos());
                }
                updateAdapter(adapterModulosFxs);
                updateUI();

                // Highlights the current fx in the drawer list once the data is in place.
                if (modulo != null && fxsPOJO != null) {
                    if (adapterModulosFxs != null) {
                        adapterModulosFxs.seleccionaFx(fxsPOJO);
                    }
                }
                // Recomputes the next-fx button now that the adapter exists; before this,
                // hayOtraFxQSigue returned null.
                pageSelect(mViewPager.getCurrentItem());
            }
        });
    }

    /**
     * With a selection, the pager gets the fx's slides and the title names it; without one, the
     * drawer opens so the user can pick a tutorial.
     */
    private void updateUI(){
        if (modulo != null && fxsPOJO != null) {
            mSectionsPagerAdapter.setData(fxsPOJO);
            if (modulo != null && fxsPOJO != null) {
                getSupportActionBar().setTitle(modulo.getModuloPOJO().getTitulo()
                        + " - " + fxsPOJO.getNom());
            }
        } else {
            if (!drawer.isDrawerOpen(Gravity.START)) {
                drawer.openDrawer(Gravity.START);
            }
            getSupportActionBar().setTitle("Tutoriales");
        }
        // The slide count may have changed, so the next button is recomputed for the current page.
        pageSelect(mViewPager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Undoes everything onStart registered, so no Firebase callback reaches a stopped activity
        // and the pager listener is not added twice on the next start.
        mViewPager.removeOnPageChangeListener(pagerListener);
        if (listenerVersionModulos != null && refVMod != null){
            refVMod.removeEventListener(listenerVersionModulos);
        }
        if (listenerModulos != null && refModulos != null){
            refModulos.removeEventListener(listenerModulos);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activity = this;
        leeVersionModulos();
        // A new pager listener is made on each start and removed in onStop; the direct pageSelect
        // call covers the page already on screen.
        pagerListener = new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageSelect(position);
            }
        };
        mViewPager.addOnPageChangeListener(pagerListener);
        pageSelect(mViewPager.getCurrentItem());
    }
    /**
     * Sets the adapter and a fresh vertical LinearLayoutManager on every call; only the separator
     * is limited to once.
     */
    private void updateAdapter(AbstractListAdapter adapter) {
        recyclerModsFxs.setAdapter(adapter);
        final LinearLayoutManager llManager = new LinearLayoutManager(getApplicationContext());
        recyclerModsFxs.setLayoutManager(llManager);
        if (!decoro) {
            TallyMethods.decorateSeparator(recyclerModsFxs, 1, activity);
            decoro = true;
        }
    }

    /**
     * Counts deliveries to listenerModulos since the last call to leeModulosFB.
     */
    int cantLeidos;
    /**
     * Runs only when Firebase reports a newer version: it downloads all modules, replaces the Room
     * table with them and reads it back.
     */
    private void leeModulosFB(final Context context, final long versionLeida) {
        // The counter restarts at zero on every call, so the first delivery is counted per read of
        // the modules.
        cantLeidos = 0;
        if (refModulos == null){
            refModulos = mFBDatabase.child(Modulo.FIRE_URL_Modulos);
        }

        if (listenerModulos == null) {
            listenerModulos = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child of the modules node maps to one ModuloPOJO.
                    Iterable<DataSnapshot> hijos = dataSnapshot.getChildren();
                    final ArrayList<ModuloPOJO> listaModulos = new ArrayList<>();
                    Iterator i;
                    for (i = hijos.iterator(); i.hasNext(); ) {// Aqui se lee cada hijo
                        listaModulos.add(((DataSnapshot) i.next()).getValue(ModuloPOJO.class));
                    }
                    // Delete and insert run in order on one background thread, so the table holds
                    // exactly the downloaded modules before leeModulosBD reads it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            db.moduloDao().deleteAll(db.moduloDao().getAll());
                            db.moduloDao().insertAll(listaModulos);
                            leeModulosBD(context);
                        }
                    }).start();
                    cantLeidos++;
                    // The version is saved, and the listener removed, once the first delivery has
                    // been read: a value listener gets the current modules once, then only changes.
                    if (cantLeidos == 1) {
                        refModulos.removeEventListener(listenerModulos);
                        // With the new version saved, the next start compares against it and
                        // rereads Room instead of downloading again.
                        version = (int) versionLeida;
                        SharedPrefGAMR.escribeSharedInt(KEY_VERSION_MODULOS, (int) versionLeida, context);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
        }
        // Removing first keeps a repeated call from registering the same listener twice.
        refModulos.removeEventListener(listenerModulos);// por las dudas
        refModulos.addValueEventListener(listenerModulos);
    }

    /**
     * Page 0 lets ancestors such as the drawer intercept touches, so a swipe there can open it;
     * other pages keep horizontal swipes for the pager.
     */
    private void pageSelect(int i){
        if (i == 0){
            mViewPager.requestDisallowInterceptTouchEvent(false);
        } else {
            mViewPager.requestDisallowInterceptTouchEvent(true);
        }
        FxsPOJO fxSiguiente = hayOtraFxQSigue();
        // The next button shows only on the last slide, when a following fx exists and its module
        // is found. Example: with 5 slides, page 4 gives 4 + 1 == 5 and shows it.
        if (i + 1 == mSectionsPagerAdapter.getCount()
                && fxSiguiente != null) {
            Modulo modSiguiente = Modulo.buscaModuloById(fxSiguiente.getIdModulo());
            if (modSiguiente != null) {
                TallyMethods.changeVisibilityView(tvNext, View.VISIBLE);
                tvNext.setText("Siguiente\n"
                        + modSiguiente.getModuloPOJO().getTitulo()
                        + " - " + fxSiguiente.getNom());
            } else {
                TallyMethods.changeVisibilityView(tvNext, View.INVISIBLE);
            }
        } else {
            TallyMethods.changeVisibilityView(tvNext, View.INVISIBLE);
        }
    }
    /**
     * Finds the fx that follows the current one in the drawer list, whose items may be Modulo or
     * FxsPOJO objects; it returns null when the adapter does not yet exist.
     */
    private FxsPOJO hayOtraFxQSigue(){
        if (adapterModulosFxs == null)return null;
        int posMod = -1;
        if (modulo != null){
            posMod = adapterModulosFxs.getPosition(modulo);
        }
        // When the current module is not in the list, the answer is the first non-null fx, in
        // sorted order, of the first item if that item is a module.
        if (posMod == -1){// si posMod == -1 por default elige el primero
            FxsPOJO fxSiguiente = null;
            if (adapterModulosFxs.getItemCount() > 0){
                Object o = adapterModulosFxs.getItemByPosition(0);
                if (o instanceof Modulo) {
                    Modulo mod = (Modulo) o;
                    ArrayList<FxsPOJO> fxsAux = new ArrayList<>();
                    for (String key :
                            mod.getModuloPOJO().getFxs().keySet()) {
                        fxsAux.add(mod.getModuloPOJO().getFxs().get(key));
                    }
                    Collections.sort(fxsAux);
                    for (FxsPOJO fxPojo :
                            fxsAux) {
                        if (fxPojo != null) {
                            fxSiguiente = fxPojo;
                            return fxSiguiente;
                        }
                    }
                }
            }
            return fxSiguiente;
        } else if (fxsPOJO == null){
            return null;
        }
        // getPos gives -1 for an fx that is not listed, which makes siguiente 0 and ends the
        // search.
        int posFx = adapterModulosFxs.getPos(fxsPOJO);
        int siguiente = posFx + 1;
        Object o;
        if (siguiente == 0){//el fx actual no esta en la lista
            return null;
        }
        // The item after the current fx is either a sibling fx, returned as is, or a module, whose
        // first sorted non-null fx is returned. Example: current fx at position 3 and a Modulo at
        // 4 gives that module's first fx.
        o = adapterModulosFxs.getItemByPosition(siguiente);
        FxsPOJO fxSiguiente = null;
        if (o instanceof Modulo){
            Modulo mod = (Modulo) o;
            ArrayList<FxsPOJO> fxsAux = new ArrayList<>();
            for (String key :
                    mod.getModuloPOJO().getFxs().keySet()) {
                fxsAux.add(mod.getModuloPOJO().getFxs().get(key));
            }
            Collections.sort(fxsAux);
            for (FxsPOJO fxPojo :
                    fxsAux) {
                if (fxPojo != null) {
                    return fxPojo;
                }
            }
        } else if (o instanceof FxsPOJO){
            fxSiguiente = (FxsPOJO) o;
        }
        return fxSiguiente;
    }
    /**
     * Switches to fx and expands its module in the drawer list if it is collapsed; nothing happens
     * when fx is null or its module id matches no loaded module.
     */
    public void eligeFxs(FxsPOJO fx){
        if (fx != null){
            Modulo mod = Modulo.buscaModuloById(fx.getIdModulo());
            if (mod != null) {
                if (adapterModulosFxs != null){
                    if (!adapterModulosFxs.isExpanded(mod)) {
                        adapterModulosFxs.collapseOrExpand(mod, true);
                    }
                }
                tutorialViewModel.setModulo(mod);
                tutorialViewModel.setFxsPOJO(fx);
                modulo = mod;
                fxsPOJO = fx;

                updateUI();

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                }
            }
        }
    }
    /**
     * Called after switching fx so the new tutorial starts at its first slide.
     */
    public void goPos0(){
        mViewPager.setCurrentItem(0);
    }

    /**
     * Pages over the slides of one fx; setData swaps the fx and rebuilds the pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        FxsPOJO fxsPOJO;

        public SectionsPagerAdapter(FragmentManager fm, FxsPOJO fxP) {
            super(fm);
            fxsPOJO = fxP;
        }
        @Override
        public Fragment getItem(int position) {
            // Called only for positions below getCount, so fxsPOJO and its slide list are non-null
            // here.
            return PlaceholderFragment.newInstance(fxsPOJO.getSlides().get(position));
        }
        @Override
        public int getCount() {
            if (fxsPOJO != null && fxsPOJO.getSlides() != null){
                return fxsPOJO.getSlides().size();
            }
            return 0;
        }
        public void setData(FxsPOJO fxP) {
            this.fxsPOJO = fxP;
            notifyDataSetChanged();
        }
        @Override
        public int getItemPosition(Object object)   {
            return POSITION_NONE;
        }
    }

    /**
     * Shows one slide: description text, an optional photo and an optional link with its text and
     * icon.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SLIDE = "slide";

        private SlidesPOJO slide;
        private AppCompatImageView imageLink;
        private PhotoView imageView;
        private ProgressBar progressImage;

        /**
         * Pending retry handlers and retry counts for photo and icon loads made while the fragment
         * is detached; the counts never reset, so they cap retries over the fragment's life.
         */
        private Handler hFoto = null;
        private int cantReloadsFoto = 0;
        private Handler hIco = null;
        private int cantReloadsIco = 0;



        /**
         * The slide goes into the arguments as a Serializable, so the fragment can be rebuilt with
         * it after recreation.
         */
        public static PlaceholderFragment newInstance(SlidesPOJO slide) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_SLIDE, slide);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
            final AppCompatTextView tvDesc = rootView.findViewById(R.id.tvDesc);
            final AppCompatTextView tvLinkDesc = rootView.findViewById(R.id.tvLinkDesc);
            imageView = rootView.findViewById(R.id.image);
            imageLink = rootView.findViewById(R.id.imageLink);
            progressImage = rootView.findViewById(R.id.progressImage);

            slide = (SlidesPOJO) getArguments().getSerializable(ARG_SLIDE);

            if (slide != null){
                if (slide.getDescr() != null) {
                    TallyMethods.changeVisibilityView(tvDesc, View.VISIBLE);
                    tvDesc.setText(slide.getDescr());
                } else {
                    TallyMethods.changeVisibilityView(tvDesc, View.GONE);
                }
                // A slide with a photo shows its description at size 16; without one the text
                // fills the page at size 32.
                if (slide.getFoto() != null) {
                    TallyMethods.changeVisibilityView(imageView, View.VISIBLE);
                    updateImageFragment(false);
                    tvDesc.setTextSize(16);

                } else {
                    tvDesc.setTextSize(32);
                    TallyMethods.changeVisibilityView(imageView, View.GONE);
                    TallyMethods.changeVisibilityView(progressImage, View.GONE);
                }
                // The link text and icon share one click handler, set only when the link is
                // non-empty.
                if (slide.getLink() != null
                        && slide.getLink().length() > 0){
                    View.OnClickListener clickLink =  new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String link = slide.getLink();
                            //Si el link es mod/au/fx/auser
                            if (link.startsWith("mod/")
                                    && link.contains("/fx/")){
                                String leido = link.substring(4);
                                int iSlash = link.indexOf("/fx/");
                                String modId = leido.substring(0, iSlash - 4);
                                String fxId = leido.substring(iSlash);
                                ((ActivityTutorial) getActivity()).eligeModYFxById(modId, fxId);
                            } else {
                                String url = link;
                                if (!url.startsWith("http://")
                                        && !url.startsWith("https://")){
                                    url = "http://" + url;
                                }
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            }
                        }
                    };
                    tvLinkDesc.setOnClickListener(clickLink);
                    imageLink.setOnClickListener(clickLink);
                }
                if (slide.getLinkDesc() != null
                        && slide.getLinkDesc().length() > 0){
                    TallyMethods.changeVisibilityView(tvLinkDesc, View.VISIBLE);
                            tvLinkDesc.setText(slide.getLinkDesc());
                } else {
                    TallyMethods.changeVisibilityView(tvLinkDesc, View.GONE);
                }
                // With an icon, the link text sits to the right beside it; without one, the icon
                // is cleared and hidden and the text is centred.
                if (slide.getNameIco() != null
                        && slide.getNameIco().length() > 0){
                    TallyMethods.changeVisibilityView(imageLink, View.VISIBLE);
                    updateImageIcono(false);
                    tvLinkDesc.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

                } else {
                    imageLink.setImageResource(0);
                    TallyMethods.changeVisibilityView(imageLink, View.GONE);
                    tvLinkDesc.setGravity(Gravity.CENTER);

                }
            } else {
                // A null slide hides every view of the page.
                TallyMethods.changeVisibilityView(tvDesc, View.GONE);
                TallyMethods.changeVisibilityView(imageView, View.GONE);
                TallyMethods.changeVisibilityView(imageLink, View.GONE);
                TallyMethods.changeVisibilityView(tvLinkDesc, View.GONE);
                TallyMethods.changeVisibilityView(progressImage, View.GONE);
            }
            return rootView;
        }

        public void loadPicasso(final File file, String filesDir, String nombreIco, final boolean vieneDeUnErrorRecursivo){
            Picasso.with(getActivity()).load(FILES + filesDir + TUTORIALES + nombreIco + JPG)
                    .fit()
                    .centerInside()
                    .error(android.R.drawable.stat_notify_error)
                    .into(imageLink, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError() {
                    // After the first failure to decode, the cached file is deleted and downloaded
                    // again one time. The download passes true, so a failure to decode the file it
                    // brought stops there.
                    if (!vieneDeUnErrorRecursivo) {
                        if (file.delete()) {
                            updateImageIcono(true);
                        }
                    }
                }
            });
        }

        /**
         * Shows the slide's icon from the local cache and downloads it first when it is missing.
         * While the fragment is detached it retries every 700 ms, at most 15 times, and hIco keeps
         * more than one retry from being pending.
         */
        public void updateImageIcono(boolean vieneDeUnErrorRecursivo){
            if (getActivity() != null) {
                String nombreIco = slide.getNameIco();
                String filesDir = getActivity().getFilesDir().toString();
                File dir = new File(filesDir + TUTORIALES);
                // Creates the cache directory when needed so the download has somewhere to write.
                dir.mkdirs();
                File file = new File(dir, nombreIco + JPG);
                if (file.exists()) {
                    loadPicasso(file, filesDir, nombreIco, vieneDeUnErrorRecursivo);
                } else {
                    //mientras la imagen se descarga muestra transparente
                    imageLink.setImageResource(android.R.color.transparent);
                    //esto guarda la imagen en cache y si se cargo pone el icon load
                    StorageReference fotoRef = FirebaseStorage.getInstance().getReference().child(TUTORIALES + nombreIco + JPG);
                    // The download's success callback calls updateImageIcono(true), which then
                    // finds the file and loads it.
                    ActivityTutorial.saveImageTutorial(fotoRef, getActivity(), nombreIco, this, file, imageLink);
                }
            } else {
                if (hIco == null) {
                    hIco = new Handler();
                    Runnable runnableCode2 = new Runnable() {
                        @Override
                        public void run() {
                            // hIco is cleared before retrying, so the retry can post a new one if
                            // the activity is still missing.
                            if (cantReloadsIco < 15) {
                                cantReloadsIco++;
                                hIco = null;
                                updateImageIcono(false);
                            }
                        }
                    };
                    hIco.postDelayed(runnableCode2, 700);
                }
            }
        }

        /**
         * Same flow as loadPicasso but for the slide photo, and without an error drawable.
         */
        public void loadPicassoFragment(final File file, String filesDir, String nombreFoto, final boolean vieneDeUnErrorRecursivo){
            Picasso.with(getActivity()).load(FILES + filesDir + TUTORIALES + nombreFoto + JPG)
                    .fit()
                    .centerInside()
                    .into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError() {

                    // As with the icon, only a load that is not itself a retry deletes the file
                    // and downloads it again.
                    if (!vieneDeUnErrorRecursivo) {

                        if (file.delete()) {
                            updateImageFragment(true);
                        }
                    }
                }
            });
        }
        /**
         * Photo counterpart of updateImageIcono: the progress bar shows during a download, and a
         * detached fragment retries every 700 ms up to 10 times.
         */
        public void updateImageFragment(boolean vieneDeUnErrorRecursivo){
            if (getActivity() != null) {
                String nombreFoto = slide.getFoto();
                String filesDir = getActivity().getFilesDir().toString();
                File dir = new File(filesDir + TUTORIALES);
                dir.mkdirs();
                File file = new File(dir, nombreFoto + JPG);
                if (file.exists()) {
                    // The file is already cached, so no progress is shown.
                    TallyMethods.changeVisibilityView(progressImage, View.GONE);
                    loadPicassoFragment(file, filesDir, nombreFoto, vieneDeUnErrorRecursivo);
                } else {
                    //mientras la imagen se descarga muestra transparente
                    imageView.setImageResource(android.R.color.transparent);
                    TallyMethods.changeVisibilityView(progressImage, View.VISIBLE);
                    //esto guarda la imagen en cache y si se cargo pone el icon load
                    StorageReference fotoRef = FirebaseStorage.getInstance().getReference().child(TUTORIALES + nombreFoto + JPG);
                    ActivityTutorial.saveImageTutorial(fotoRef, getActivity(), nombreFoto, this, file, imageView, progressImage);
                }
            } else {
                if (hFoto == null) {
                    hFoto = new Handler();
                    Runnable runnableCode = new Runnable() {
                        @Override
                        public void run() {
                            if (cantReloadsFoto < 10) {
                                cantReloadsFoto++;
                                hFoto = null;
                                updateImageFragment(false);
                            }
                        }
                    };
                    hFoto.postDelayed(runnableCode, 700);
                }
            }
        }
    }

    /**
     * Downloads a slide photo into file; on failure it shows the system error icon and hides the
     * progress bar.
     */
    public static void saveImageTutorial(StorageReference fotoRef, Context context, String nombre, final PlaceholderFragment placeholderFragment, File file, final PhotoView imageView, final ProgressBar progressImage) {
        fotoRef.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // On success the fragment reloads from the file just written, which now passes the
                // file.exists() check; a fresh file that cannot be decoded is not fetched again.
                placeholderFragment.updateImageFragment(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                imageView.setImageResource(android.R.drawable.stat_notify_error);
                TallyMethods.changeVisibilityView(progressImage, View.GONE);

            }
        });
    }
    /**
     * Icon counterpart: on success the icon reloads from the file with the retry flag set, and on
     * failure the error icon is shown.
     */
    public static void saveImageTutorial(StorageReference fotoRef, Context context, String nombre, final PlaceholderFragment placeholderFragment, File file, final AppCompatImageView imageView) {
        fotoRef.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                placeholderFragment.updateImageIcono(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                imageView.setImageResource(android.R.drawable.stat_notify_error);

            }
        });
    }

    /**
     * Called from slide links. It selects the module and fx by id, highlights the fx in the drawer
     * and goes to the first slide; when the module is missing or has no fxs, only the ViewModel's
     * module changes.
     */
    private void eligeModYFxById(String modId, String fxId){
        tutorialViewModel.setModulo(Modulo.buscaModuloById(modId));
        if (tutorialViewModel.getModulo() != null && tutorialViewModel.getModulo().getModuloPOJO().getFxs() != null){
            tutorialViewModel.setFxsPOJO(tutorialViewModel.getModulo().getModuloPOJO().getFxs().get(fxId));
            modulo = tutorialViewModel.getModulo();
            fxsPOJO = tutorialViewModel.getFxsPOJO();


            adapterModulosFxs.seleccionaFx(fxsPOJO);
            goPos0();
        }
    }
}
