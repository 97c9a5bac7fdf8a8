/*
 * Shows the objects returned by the main activity as a filterable, sortable list with checkboxes,
 * plus a separate row for the device's own location built from the pseudo-object LocalOI. Every
 * selection, check and location refresh is reported to the hosting activity through OnObjClick,
 * which onAttach binds before the view exists. Checked states and the "show my location" toggle
 * persist in the "HunterPrefsFile" preferences and are restored when the view is built.
 * UpdateLocalOI copies a Location into LocalOI and redraws its row through UpdateVisualMyLocation.
 * Tapping a row switches the ViewPager to page 1, and the row's button pushes ObjDetailsFragment
 * onto the back stack.
 */
package com.GarmeTra.hunter;

import adapter.MainListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Registered on the list adapter in onCreateView as both its row-button and row-checkbox listener,
 * so those row events arrive in onButtonClickListener and onCheckListener.
 */
public class ObjectsFragment extends Fragment implements MainListAdapter.customButtonListener, MainListAdapter.customCheckListener {

    /* Флаг для отслеживания типа сортировки */
    private boolean ascSortTypeFlg;

    /**
     * Each click flips ascSortTypeFlg and swaps the icon: ic_sort for ascending, ic_sort_desc for
     * descending.
     */
    private ImageButton imgBtnSort;

    /* Список для отображения всех доступных объектов */
    private ListView lvObj;

    /* Выпадающий список для контроля сортировки списка объектов */
    private Spinner spChooseSorting;

    /* Адаптер для списка объектов */
    private MainListAdapter listAdapter;

    /* Массив для хранения итогового списка объектов */
    private ArrayList<ObjectInfo> listItems;

    /* Сслыка на выбранный объект */
    private ObjectInfo selectedObjI;

    /**
     * btnFilter applies the text of etLookFor as the adapter's filter; btnFilterClear empties that
     * text and re-runs the same handler.
     */
    private ImageButton btnFilter;
    private ImageButton btnFilterClear;
    private EditText etLookFor;

    private TextView tvObjCount;
    /**
     * Size of the full list, set once in onCreateView; it stays 0 when the activity returns a null
     * or empty list.
     */
    private int TotalObjCnt;

    /**
     * Its state is persisted under "showMyLocation" and decides whether llMyLocation is visible.
     */
    private CheckBox cbShowMyLocation;
    private LinearLayout llMyLocation;
    /**
     * A list_item row inflated by hand and added to llMyLocation, so the device location looks
     * like an ordinary list row.
     */
    private LinearLayout llListItemMyLocation;

    private RadioButton rbCheckAll;
    private RadioButton rbUncheckAll;

    private SlidingUpPanelLayout spMain;

    /**
     * Bound to the activity in onAttach; most handlers call it without a null check, and only
     * setUserVisibleHint guards against null.
     */
    OnObjClick mOnObjClick;

    /**
     * ViewPager from the activity layout; page 1 is shown after an object is picked.
     */
    private ViewPager vp;

    private ImageButton ml_childButton;
    /**
     * Checkbox of the my-location row; getCheckedObj reads it to decide whether LocalOI joins the
     * checked list.
     */
    public CheckBox ml_childCheckBox;
    private ImageView ml_imgStatus;
    private TextView ml_tvObjName;
    private TextView ml_tvDriver;
    private ImageView ml_imgDriverInfo;
    private TextView ml_tvAddress;
    private ImageView ml_imgAddrInfo;
    private TextView ml_tvSpeed;

    private TextView ml_tvMainAnIn1;
    private TextView ml_tvMainAnIn2;
    private TextView ml_tvMainAnIn3;
    private TextView ml_tvMainAnIn4;

    private ImageView ml_imgAnIn1;
    private ImageView ml_imgAnIn2;
    private ImageView ml_imgAnIn3;
    private ImageView ml_imgAnIn4;

    /**
     * Pseudo-object for the device location, with id -2; lastLat or lastLong equal to 0 is read
     * everywhere as "no location data".
     */
    private ObjectInfo LocalOI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // LocalOI is built here so it exists before onCreateView wires the my-location row;
        // metrics "SI" makes its speed show in km/h.
        super.onCreate(savedInstanceState);

        TotalObjCnt = 0;

        LocalOI = new ObjectInfo();
        LocalOI.id = -2L;
        LocalOI.regNum = "";
        LocalOI.metrics = "SI";
        LocalOI.name = getString(R.string.myLocationName);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_objects, container, false);

        SharedPreferences prefs = this.getContext().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE);

        llMyLocation = view.findViewById(R.id.llMyLocation);
        // Inflated with a null parent, so the row's root layout params are dropped and addView
        // gives it default ones.
        llListItemMyLocation = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.list_item, null);
        llMyLocation.addView(llListItemMyLocation);

        ml_tvObjName = llListItemMyLocation.findViewById(R.id.tvObjName);
        ml_tvDriver = llListItemMyLocation.findViewById(R.id.tvDriver);
        ml_tvAddress = llListItemMyLocation.findViewById(R.id.tvAddress);
        ml_imgAddrInfo = llListItemMyLocation.findViewById(R.id.imgAddrInfo);
        ml_tvSpeed = llListItemMyLocation.findViewById(R.id.tvSpeed);
        ml_childButton = llListItemMyLocation.findViewById(R.id.childButton);
        ml_childButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The my-location row's button opens the details screen for LocalOI, the same way
                // the list rows' buttons do.
                onButtonClickListener(LocalOI);
            }
        });

        ml_childCheckBox = llListItemMyLocation.findViewById(R.id.childCheckBox);
        ml_childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // LocalOI.selected is set before the activity is notified, and the list sent next
                // includes LocalOI because getCheckedObj reads this checkbox; that list is null
                // when no adapter was created.
                LocalOI.selected = isChecked;

                mOnObjClick.OnCheckMyLocationBtn(isChecked);
                mOnObjClick.CheckedObjs(getCheckedObj());
            }
        });

        ml_imgStatus = llListItemMyLocation.findViewById(R.id.imgStatus);
        ml_imgDriverInfo = llListItemMyLocation.findViewById(R.id.imgDriverInfo);
        ml_tvMainAnIn1 = llListItemMyLocation.findViewById(R.id.tvMainAnIn1);
        ml_tvMainAnIn2 = llListItemMyLocation.findViewById(R.id.tvMainAnIn2);
        ml_tvMainAnIn3 = llListItemMyLocation.findViewById(R.id.tvMainAnIn3);
        ml_tvMainAnIn4 = llListItemMyLocation.findViewById(R.id.tvMainAnIn4);
        ml_imgAnIn1 = llListItemMyLocation.findViewById(R.id.imgAnIn1);
        ml_imgAnIn2 = llListItemMyLocation.findViewById(R.id.imgAnIn2);
        ml_imgAnIn3 = llListItemMyLocation.findViewById(R.id.imgAnIn3);
        ml_imgAnIn4 = llListItemMyLocation.findViewById(R.id.imgAnIn4);

        tvObjCount = view.findViewById(R.id.id_tvObjCount);
        // Shows zero counts until the list is loaded below.
        tvObjCount.setText(getString(R.string.tvObjCount, 0, 0));

        lvObj = view.findViewById(R.id.lvObjects);
        lvObj.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvObj.setTextFilterEnabled(true);

        // Looked up in the activity, not this fragment's view, so the activity layout must contain
        // R.id.container.
        vp = getActivity().findViewById(R.id.container);

        etLookFor = view.findViewById(R.id.etLookFor);
        btnFilter = view.findViewById(R.id.btnFilter);
        btnFilterClear = view.findViewById(R.id.btnFilterClear);

        spMain = view.findViewById(R.id.sliding_layout);

        rbCheckAll = view.findViewById(R.id.rbCheckAll);
        rbUncheckAll = view.findViewById(R.id.rbUncheckAll);

        cbShowMyLocation = view.findViewById(R.id.cbShowMyLocation);
        // The saved state is restored before the listener is attached further down, so restoring
        // it does not write the preference back.
        cbShowMyLocation.setChecked(prefs.getBoolean("showMyLocation", false));
        llMyLocation.setVisibility(cbShowMyLocation.isChecked() ? View.VISIBLE : View.GONE);

        // Кнопка для вызова выпадающего списка вариантов сотрировки объектов
        spChooseSorting = view.findViewById(R.id.spChooseSorting);
        imgBtnSort = view.findViewById(R.id.imgBtnSort);
        // Sort direction always starts ascending when the view is built; it is not persisted.
        ascSortTypeFlg = true;
        imgBtnSort.setBackgroundResource(R.drawable.ic_sort);

        // Приводим к основной активности
        MainActivity mainActivity = (MainActivity) getActivity();

        // Получаем итоговый список объектов
        listItems = mainActivity.GetResponce();

        // A null result counts as a read failure: LoginActivity is started with the "LogOut" extra
        // and an error message is shown. In this branch and the empty-list branch no adapter,
        // filter, sort or check-all handlers are set up, so the methods below that check
        // listAdapter do nothing.
        if (listItems == null) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("LogOut", true);
            startActivity(intent);

            mainActivity.setMsg(R.string.msgErrReadingData);
        } else if (listItems.size() == 0) {
            // уведомление о том, что у пользователя нет доступных объектов
            mainActivity.setMsg(R.string.msgNoObjToUser);
        } else {
            // Получим сохранённое состояние выбора объектов
            for (int i = 0; i < listItems.size(); i++) {
                ObjectInfo objI = listItems.get(i);
                // Each object's checked state is restored from the key String.valueOf(id), the
                // same key onCheckListener writes; it defaults to unchecked.
                objI.selected = prefs.getBoolean(String.valueOf(objI.id), false);
                Globals.refreshObjState(objI);
            }

            // Укажем количество объектов, доступных во всему пользователю
            TotalObjCnt = listItems.size();
            // Before any filtering, the visible count and the total are equal, e.g. 12 objects
            // give (12, 12).
            tvObjCount.setText(getString(R.string.tvObjCount, TotalObjCnt, TotalObjCnt));

            // Привяжем список объектов
            listAdapter = new MainListAdapter(getContext(), listItems);
            lvObj.setAdapter(listAdapter);
            // This fragment receives row events, and the sort direction is passed to the adapter
            // before any sort runs.
            listAdapter.setCustomButtonListner(this);
            listAdapter.setCustomCheckBoxListner(this);
            listAdapter.setAscSortingType(ascSortTypeFlg);

            // Заполним варианты сортировки объектов
            addSortingTypes();

            // Установим обработчик
            spChooseSorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    sortByType(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // settting listener to listview
            lvObj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    // The item is taken from the adapter by position, so it is the right object
                    // even after filtering or sorting has reordered the rows.
                    selectedObjI = (ObjectInfo) parent.getAdapter().getItem(position);

                    mOnObjClick.SelectedObj(selectedObjI);

                    // This local variable shadows the field of the same name; it is the tapped
                    // row's checkbox, not the my-location one.
                    final CheckBox ml_childCheckBox = view.findViewById(R.id.childCheckBox);
                    ml_childCheckBox.setChecked(true);
                    vp.setCurrentItem(1, true);
                }
            });

            // -----------------------------------------------------------------------------------------------------
            // Обработчики для кнопок фильтрации
            btnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainListAdapter) lvObj.getAdapter()).getFilter().filter(etLookFor.getText().toString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // Заодно отсортируем
                            sortByType(spChooseSorting.getSelectedItemPosition());

                            // Отразить общее количество объектов и их текущее количество на главном экране
                            tvObjCount.setText(getString(R.string.tvObjCount, lvObj.getCount(), TotalObjCnt));
                        }
                    });
                }
            });

            btnFilterClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the filter handler with empty text, so the sort and the count display
                    // are refreshed the same way.
                    etLookFor.setText("");
                    btnFilter.callOnClick();
                }
            });
            // -----------------------------------------------------------------------------------------------------

            /**************************************************************
             * Выбрать все объекты
             **************************************************************/
            rbCheckAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the button that becomes checked acts; the sibling that turns unchecked
                    // fires with false and is ignored.
                    if (isChecked) {
                        SetCheckAllObjects(true);
                    }
                }
            });

            /**************************************************************
             * Убрать инициализацию всех объектов со списоком
             **************************************************************/
            rbUncheckAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SetCheckAllObjects(false);
                    }
                }
            });

            /*
            * Слушатель выдвижной панели (без действий)
            */
            spMain.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                                SlidingUpPanelLayout.PanelState newState) {
                }
            });
            // --------------------------------------------------------------------------------------------

            /**************************************************************
             * Задаем обработчик для события смены вида сортировки
             **************************************************************/
            imgBtnSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Переключаем флаг
                    ascSortTypeFlg = !ascSortTypeFlg;
                    // Меняем картинку на кнопке
                    imgBtnSort.setBackgroundResource(ascSortTypeFlg ? R.drawable.ic_sort : R.drawable.ic_sort_desc);
                    // передаем признак сортировки
                    listAdapter.setAscSortingType(ascSortTypeFlg);
                    // вызываем сортировку
                    sortByType(spChooseSorting.getSelectedItemPosition());
                }
            });
        }

        // Attached outside the list branches, so the toggle works even when the list is null or
        // empty; the preference is written on every change.
        cbShowMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getContext().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("showMyLocation", isChecked).apply();
                llMyLocation.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        llMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A 0 coordinate means no fix, because UpdateLocalOI stores 0 for a null location.
                // Otherwise LocalOI is selected and its checkbox is checked, which fires its
                // listener, and the pager moves to page 1.
                if (LocalOI.lastLong == 0 || LocalOI.lastLat == 0) {
                    Toast.makeText(getContext(), R.string.myLocation_NoData, Toast.LENGTH_LONG).show();
                } else {
                    mOnObjClick.SelectedObj(LocalOI);

                    ml_childCheckBox.setChecked(true);
                    vp.setCurrentItem(1, true);
                }
            }
        });

        // Fills the my-location row from LocalOI's current fields, which also pushes LocalOI to
        // the activity.
        UpdateVisualMyLocation();

        return view;
    }

    // Реализация метода, возвращающего последний выбранный объект
    public ObjectInfo getSelectedObj() {
        // Null before any row is tapped and again each time setUserVisibleHint reports the page
        // visible.
        return selectedObjI;
    }

    // Реализация метода, возвращающего выбранный объект по идент
    public ObjectInfo getObjByID(int id) {
        // Scans the full listItems, not the filtered view; the int argument is widened to compare
        // with the object's id. Returns the first match, or null if none matches.
        for (int i = 0; i < listItems.size(); i++) {

            ObjectInfo obj = listItems.get(i);
            if (obj.id == id) {
                return obj;
            }
        }

        return null;
    }

    /**************************************************************
     * Функция сортировки списка
     **************************************************************/
    private void sortByType(int position) {

        // Does nothing when no adapter exists. Positions 0 to 4 sort by registration number, name,
        // speed, address and state; any other position sorts nothing and passes a null comparator
        // on.
        if (this.listAdapter != null && this.lvObj != null) {
            Comparator<ObjectInfo> comparator = null;

            switch (position) {
                case 0:
                    comparator = this.listAdapter.regNumCompare;
                    this.listAdapter.sort(this.listAdapter.regNumCompare);
                    break;
                case 1:
                    comparator = this.listAdapter.nameCompare;
                    this.listAdapter.sort(this.listAdapter.nameCompare);
                    break;
                case 2:
                    comparator = this.listAdapter.speedCompare;
                    this.listAdapter.sort(this.listAdapter.speedCompare);
                    break;
                case 3:
                    comparator = this.listAdapter.addressCompare;
                    this.listAdapter.sort(this.listAdapter.addressCompare);
                    break;
                case 4:
                    comparator = this.listAdapter.stateCompare;
                    this.listAdapter.sort(this.listAdapter.stateCompare);
                    break;
            }

            // Запоминаем текущий сравнитель
            this.listAdapter.setCurrComparator(comparator);

            // И поставим на самый первый объект в списке
            if (this.lvObj.getCount() != 0) this.lvObj.setSelection(0);
        }
    }

    /**************************************************************
     * Сброс выбранного объекта при показе фрагмента пользователю
     **************************************************************/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Whenever the page becomes visible, the last selection is cleared and the activity is
        // told with null; the null check covers calls made before onAttach.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            selectedObjI = null;

            if (mOnObjClick != null) mOnObjClick.SelectedObj(selectedObjI);
        }
    }

    // получение ссылки на обработчик событий
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement OnObjClick fails here with a message naming the
            // activity.
            mOnObjClick = (OnObjClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnObjClick");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**************************************************************
     * Заполнение вариантов сортировки списка
     **************************************************************/
    public void addSortingTypes() {
        // The spinner entries come from arrObjSort; their positions become sortByType's argument.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.arrObjSort, android.R.layout.simple_spinner_item);

        // Определяем разметку для использования при выборе элемента
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Применяем адаптер к элементу spinner
        spChooseSorting.setAdapter(adapter);
    }

    /**************************************************************
     * Интерфейс для обработки событий выбора объектов
     **************************************************************/
    public interface OnObjClick {
        /**
         * Receives the tapped object, LocalOI, or null when the page becomes visible.
         */
        void SelectedObj(ObjectInfo SelectedObj);

        /**
         * Receives getCheckedObj's result, which is null if the list adapter was never created.
         */
        void CheckedObjs(ArrayList<ObjectInfo> SelectedObjs);

        /**
         * Receives LocalOI after every redraw of the my-location row.
         */
        void UpdMyLocationData(ObjectInfo LocalOI);

        /**
         * Receives the new state of the my-location checkbox.
         */
        void OnCheckMyLocationBtn(boolean isChecked);
    }

    /**************************************************************
     * Функция смены текущего фрагмента
     **************************************************************/
    public void switchFragment(Fragment fragment, Bundle args, String tag) {
        // The fragment is added, not replaced, into main_frame_layout under the given tag, so this
        // one stays underneath. The back-stack entry lets Back remove it, arguments are set before
        // commit, and any exception is printed and swallowed.
        try {
            FragmentManager fMgr = getFragmentManager();

            FragmentTransaction ft = fMgr.beginTransaction();
            ft.add(R.id.main_frame_layout, fragment, tag);

            if (args != null) fragment.setArguments(args);

            ft.addToBackStack(null);
            ft.commit();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onButtonClickListener(ObjectInfo info) {
        ObjDetailsFragment ODF = new ObjDetailsFragment();

        Bundle args = new Bundle();
        // The details fragment gets the object as a Parcelable under the key "ObjName".
        args.putParcelable("ObjName", info);

        switchFragment(ODF, args, "OBJ_DETAILS_FRAGMENT");
    }

    @Override
    public void onCheckListener(boolean isChecked, long id) {
        SharedPreferences prefs = this.getContext().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE);
        // Persists a row's check under String.valueOf(id), the key read back in onCreateView, then
        // sends the updated checked list; the my-location check is not persisted here.
        prefs.edit().putBoolean(String.valueOf(id), isChecked).apply();
        mOnObjClick.CheckedObjs(getCheckedObj());
    }

    /**************************************************************
     * Обновление видимого списка псевдо объекта - местоположение
     **************************************************************/
    private void UpdateVisualMyLocation() {
        ml_tvObjName.setText(LocalOI.name);
        // Driver fields are hidden and the address line shows "longitude; latitude", or the
        // no-data text when either coordinate is 0.
        ml_tvDriver.setVisibility(View.GONE);
        ml_imgDriverInfo.setVisibility(View.GONE);

        ml_tvAddress.setVisibility(View.VISIBLE);
        ml_imgAddrInfo.setVisibility(View.VISIBLE);
        if (LocalOI.lastLat == 0 || LocalOI.lastLong == 0) {
            ml_tvAddress.setText(R.string.myLocation_NoData);
        } else {
            ml_tvAddress.setText(String.valueOf(LocalOI.lastLong) + "; " + String.valueOf(LocalOI.lastLat));
        }

        // For example, lastSpeed 36.0 with metrics "SI" gives "36.0  km/h " with two spaces,
        // because the suffix has its own leading space.
        ml_tvSpeed.setText(String.format("%1$.1f %2$s ", LocalOI.lastSpeed, LocalOI.metrics.equals("SI") ? " km/h" : " mil/h"));
        // Green when ignition is on, blue otherwise; gray overrides both when offline. Red
        // overrides everything when showObjColorOnMap is 1 and any of in2, in3 or in4 equals 1.
        ml_imgStatus.setImageResource(LocalOI.ign ? R.drawable.green : R.drawable.blue);
        if (!LocalOI.isOnline) ml_imgStatus.setImageResource(R.drawable.gray);
        // Если задано отображение специальным цветом в случае залипашек
        if (LocalOI.showObjColorOnMap == 1) {
            if (LocalOI.in2 == 1 || LocalOI.in3 == 1 || LocalOI.in4 == 1) ml_imgStatus.setImageResource(R.drawable.red);
        }

        // All four analog-input indicators are hidden for the pseudo-object.
        ml_tvMainAnIn1.setVisibility(View.GONE);
        ml_imgAnIn1.setVisibility(View.GONE);
        ml_tvMainAnIn2.setVisibility(View.GONE);
        ml_imgAnIn2.setVisibility(View.GONE);
        ml_tvMainAnIn3.setVisibility(View.GONE);
        ml_imgAnIn3.setVisibility(View.GONE);
        ml_tvMainAnIn4.setVisibility(View.GONE);
        ml_imgAnIn4.setVisibility(View.GONE);

        mOnObjClick.UpdMyLocationData(LocalOI);
    }

    public void UpdateLocalOI(Location location) {
        // The timestamp uses the server date format from MainActivity; if parsing fails, currDate
        // keeps the current time created just above.
        SimpleDateFormat sdfFromSvr = ((MainActivity) getActivity()).getDateFmtFromSvr();
        Date currDate = new Date();
        try {
            currDate = sdfFromSvr.parse(new Date().toString());
        } catch (ParseException e) {
        }

        LocalOI.TS = sdfFromSvr.format(currDate);
        // Coordinates are rounded to 6 decimals and narrowed to float; a null location stores 0,
        // which the row and click handler treat as no data.
        LocalOI.lastLat = location != null ? (float) Globals.round(location.getLatitude(), 6) : 0;
        LocalOI.lastLong = location != null ? (float) Globals.round(location.getLongitude(), 6) : 0;
        float lastSpeed = location != null ? location.getSpeed() : 0;
        // Перевод скорости из м/с в км/ч
        LocalOI.lastSpeed = lastSpeed > 0 ? lastSpeed * 3600 / 1000 : 0;
        LocalOI.lastAlt = location != null ? (int) location.getAltitude() : 0;
        LocalOI.heading = 0;
        // Online, ignition and status are all derived from whether a location was given, so a null
        // location shows the row as offline.
        LocalOI.isOnline = location != null;
        LocalOI.ign = LocalOI.isOnline;
        LocalOI.lastStatus = LocalOI.isOnline ? 128 : 0;

        UpdateVisualMyLocation();
    }

    /**************************************************************
     * Возвращает список выбранных объектов
     **************************************************************/
    public ArrayList<ObjectInfo> getCheckedObj() {
        // Copies the adapter's checked objects into a new list and appends LocalOI when the
        // my-location checkbox is checked. It returns null whenever no adapter exists, even if
        // my-location is checked.
        ArrayList<ObjectInfo> checkedObjs = null;
        if (this.listAdapter != null) {
            checkedObjs = new ArrayList<ObjectInfo>(listAdapter.getAllCheckedObj());
            if (ml_childCheckBox.isChecked()) checkedObjs.add(LocalOI);
        }
        return checkedObjs;
    }

    /**************************************************************
     * Передаёт обработчику список выбранных объектов
     **************************************************************/
    public void initCheckedObjs() {
        // Lets callers push the current checked list to the activity on demand.
        mOnObjClick.CheckedObjs(getCheckedObj());
    }

    /**************************************************************
     * Реализация для проверки/отмены проверки всех объектов в списке
     **************************************************************/
    public void SetCheckAllObjects(boolean SelectState) {
        // Does nothing without an adapter. After the adapter changes its states, the activity gets
        // the new list and invalidateViews redraws the visible rows' checkboxes; the my-location
        // checkbox is left as it is and still counts if checked.
        if (listAdapter != null) {
            listAdapter.setCheckAllObjects(SelectState);
            mOnObjClick.CheckedObjs(getCheckedObj());
            this.lvObj.invalidateViews();
        }
    }
}
