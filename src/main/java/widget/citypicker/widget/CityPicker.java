/*
 * Builds a bottom popup with three NumberPicker wheels for province, city and district, filled
 * from a tab-separated area file that is read once into a static map keyed by parent code.
 * Building through Builder loads the data, builds the views and fills the wheels using the
 * builder's default names. A province change refills the cities and districts, and a city change
 * refills the districts. Confirm dismisses the popup and passes the names and a code from
 * selected() to the listener; cancel and taps outside the white panel only dismiss.
 */
package widget.citypicker.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区三级联动选择器，从屏幕底部弹出。
 * 数据在 china_area.txt（与本类同包的资源，每行：代码、名称、上级代码）。
 * 点确定回调 onSelected(省, 市, 区, 区代码)。
 */
public class CityPicker {

    /** 选中结果回调：citySelected[0..2] 为省、市、区，[3] 为区（县）代码 */
    public interface OnCityItemClickListener {
        /**
         * Always called with four values, as assembled by selected().
         */
        void onSelected(String... citySelected);
    }

    private static final String DATA_FILE = "china_area.txt";
    /**
     * Parent code under which the top-level entries are stored; children(ROOT_CODE) gives the
     * province list.
     */
    private static final String ROOT_CODE = "86";
    /** 上级代码 -> 下级(代码, 名称) 列表，按文件顺序 */
    private static Map<String, List<String[]>> areaData;

    private final Builder builder;
    private final Context context;
    private PopupWindow popupWindow;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker districtPicker;
    /**
     * Each entry is {code, name}; these lists mirror what the wheels show, and a wheel's value is
     * an index into its list.
     */
    private List<String[]> provinces = new ArrayList<>();
    private List<String[]> cities = new ArrayList<>();
    private List<String[]> districts = new ArrayList<>();
    private OnCityItemClickListener listener;

    private CityPicker(Builder builder) {
        this.builder = builder;
        this.context = builder.context;
        initPopup();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /** 在当前界面底部弹出 */
    public void show() {
        // The decor view of an Activity is needed as the anchor; for any other context nothing
        // happens, and a call while the popup is already showing is ignored.
        if (popupWindow.isShowing() || !(context instanceof Activity)) {
            return;
        }
        View parent = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initPopup() {
        // Must run first, because children() reads areaData.
        loadData(context);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundPop);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Clickable so taps on the panel are consumed there and do not reach root's dismiss
        // listener.
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // 标题栏：取消、标题、确定
        FrameLayout titleBar = new FrameLayout(context);
        // Color strings go through Color.parseColor, which throws IllegalArgumentException for a
        // string it cannot parse.
        titleBar.setBackgroundColor(Color.parseColor(builder.titleBackgroundColor));
        TextView cancel = titleButton("取消", builder.cancelTextColor, Gravity.LEFT | Gravity.CENTER_VERTICAL, titleBar);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Color.parseColor(builder.titleTextColor));
        titleBar.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView confirm = titleButton("确定", builder.confirmTextColor, Gravity.RIGHT | Gravity.CENTER_VERTICAL, titleBar);
        panel.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(45)));

        // 三个滚轮
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // The wheels are added in the order province, city, district, each with an equal weighted
        // share of the row; the row height below is 40dp per visible item, 200dp for the default
        // 5.
        provincePicker = wheel(wheels, builder.provinceCyclic);
        cityPicker = wheel(wheels, builder.cityCyclic);
        districtPicker = wheel(wheels, builder.districtCyclic);
        // GONE lets the two remaining weighted wheels split the width; the district list is still
        // filled.
        if (builder.onlyShowProvinceAndCity) {
            districtPicker.setVisibility(View.GONE);
        }
        // 每项约 40dp 高，按要显示的项数定滚轮高度
        panel.addView(wheels, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp(40 * builder.visibleItemsCount)));

        provinces = children(ROOT_CODE);
        // Builder names choose the starting entries; a null or unknown name falls back to index 0.
        int provinceIndex = indexOfName(provinces, builder.province);
        setValues(provincePicker, provinces, provinceIndex);
        // Fills the city and district wheels for the chosen province; the builder's city and
        // district names are used only here.
        updateCities(builder.city, builder.district);

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Null names reset city and district to their first entries after any province
                // change.
                updateCities(null, null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDistricts(null);
            }
        });

        // Full-screen and focusable, so root and its translucent color cover the whole screen
        // behind the panel; the transparent background drawable lets outside touches dismiss the
        // window.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        // 点面板外的半透明处关闭
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is dismissed before the callback; selected() still reads the current
                // wheel values.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onSelected(selected());
                }
            }
        });
    }

    /** 省、市、区名称和最末一级的代码 */
    private String[] selected() {
        // An empty list yields blank name and code placeholders, so the result always has four
        // entries.
        String[] province = provinces.isEmpty() ? new String[]{"", ""} : provinces.get(provincePicker.getValue());
        String[] city = cities.isEmpty() ? new String[]{"", ""} : cities.get(cityPicker.getValue());
        if (builder.onlyShowProvinceAndCity) {
            // Without districts, the returned code is the city's code and the district name is
            // blank.
            return new String[]{province[1], city[1], "", city[0]};
        }
        String[] district = districts.isEmpty() ? new String[]{"", ""} : districts.get(districtPicker.getValue());
        // For a city with no districts, the district list holds the city itself, so the district
        // name and code equal the city's.
        return new String[]{province[1], city[1], district[1], district[0]};
    }

    private void updateCities(String cityName, String districtName) {
        cities = provinces.isEmpty() ? new ArrayList<String[]>()
                : children(provinces.get(provincePicker.getValue())[0]);
        setValues(cityPicker, cities, indexOfName(cities, cityName));
        // Always cascades, because a new city list makes the old district list stale.
        updateDistricts(districtName);
    }

    private void updateDistricts(String districtName) {
        if (cities.isEmpty()) {
            districts = new ArrayList<>();
        } else {
            String[] city = cities.get(cityPicker.getValue());
            // Looked up by the selected city's code.
            districts = children(city[0]);
            // 不设区县的市（如东莞市），区县一栏就是市本身
            if (districts.isEmpty()) {
                districts = new ArrayList<>();
                districts.add(city);
            }
        }
        setValues(districtPicker, districts, indexOfName(districts, districtName));
    }

    private void setValues(NumberPicker picker, List<String[]> items, int index) {
        // At least one slot, so an empty list still gives a valid range 0..0 with one blank entry;
        // otherwise the loop overwrites names[0].
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i)[1];
        }
        // 先清掉旧的显示值，避免新旧长度不一致越界
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // index comes from indexOfName, so it is always within the new range.
        picker.setValue(index);
        // Set after the range because changing min or max recomputes the wrap flag. The tag holds
        // the autoboxed cyclic flag, and boxing true yields Boolean.TRUE, so the identity test
        // works.
        picker.setWrapSelectorWheel(picker.getTag() == Boolean.TRUE);
    }

    private NumberPicker wheel(LinearLayout parent, boolean cyclic) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the picker's inner text field from taking focus, so the wheels scroll without
        // opening a keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setTag(cyclic);
        int padding = dp(builder.itemPadding);
        picker.setPadding(padding, 0, padding, 0);
        // setTextColor on NumberPicker exists only from API 29, so older devices keep the default
        // text color.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(builder.textColor);
        }
        // Zero width with weight 1 gives each visible wheel an equal width.
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        return picker;
    }

    private TextView titleButton(String text, String color, int gravity, FrameLayout titleBar) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(Color.parseColor(color));
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(15), 0, dp(15), 0);
        titleBar.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, gravity));
        return button;
    }

    /**
     * Returns the first entry whose name matches exactly, or 0 when name is null or not found.
     */
    private static int indexOfName(List<String[]> items, String name) {
        if (name != null) {
            for (int i = 0; i < items.size(); i++) {
                if (name.equals(items.get(i)[1])) {
                    return i;
                }
            }
        }
        return 0;
    }

    private static List<String[]> children(String parentCode) {
        List<String[]> list = areaData.get(parentCode);
        // Never null: a code with no children gets a new empty list.
        return list == null ? new ArrayList<String[]>() : list;
    }

    /** 读入省市区数据（只读一次） */
    private static synchronized void loadData(Context context) {
        if (areaData != null) {
            return;
        }
        Map<String, List<String[]>> data = new LinkedHashMap<>();
        // Looked up relative to CityPicker's own package.
        InputStream in = CityPicker.class.getResourceAsStream(DATA_FILE);
        // If the resource is missing, or reading fails part way, the map stays empty or partial,
        // and each wheel shows what was read or a single blank entry.
        if (in != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] parts = line.split("\t");
                    if (parts.length < 3) {
                        continue;
                    }
                    List<String[]> list = data.get(parts[2]);
                    if (list == null) {
                        list = new ArrayList<>();
                        data.put(parts[2], list);
                    }
                    list.add(new String[]{parts[0], parts[1]});
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Assigned only after reading, so later calls return early; synchronized keeps two threads
        // from loading at the same time.
        areaData = data;
    }

    /**
     * Converts dp to pixels, then adds 0.5 before truncating to round to the nearest pixel.
     */
    private int dp(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** 选择器的各项设置 */
    public static class Builder {
        private final Context context;
        private String title = "";
        /**
         * ARGB color of the full-screen layer behind the panel; the other colors are strings for
         * Color.parseColor.
         */
        private int backgroundPop = 0xa0000000;
        private String titleBackgroundColor = "#ffffff";
        private String titleTextColor = "#000000";
        private String confirmTextColor = "#000000";
        private String cancelTextColor = "#000000";
        /**
         * Default names; null selects the first entry of each wheel.
         */
        private String province;
        private String city;
        private String district;
        private int textColor = Color.BLACK;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        /**
         * Only sets the height of the wheel row, 40dp per item.
         */
        private int visibleItemsCount = 5;
        private int itemPadding = 5;
        /**
         * When true, confirm reports the city code and a blank district name.
         */
        private boolean onlyShowProvinceAndCity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** 弹窗背后半透明层的颜色 */
        public Builder backgroundPop(int color) {
            this.backgroundPop = color;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder titleTextColor(String color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        /** 默认选中的省 */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        /** 默认选中的市 */
        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /** 默认选中的区 */
        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /** 省一栏是否循环滚动 */
        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        /** 滚轮显示的项数 */
        public Builder visibleItemsCount(int count) {
            this.visibleItemsCount = count;
            return this;
        }

        /** 滚轮左右的内边距，单位 dp */
        public Builder itemPadding(int padding) {
            this.itemPadding = padding;
            return this;
        }

        /** 只选省和市（不显示区） */
        public Builder onlyShowProvinceAndCity(boolean only) {
            this.onlyShowProvinceAndCity = only;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
