/*
 * An abstract PreferenceActivity that lets the user choose up to eight toggle buttons, a
 * background layout and colors for one home-screen widget, then saves that choice. A subclass
 * calls one of the createAction overloads. That call reads the localized button and layout names
 * and the preference objects, builds the shared list of choosable names, fills each picker, loads
 * values from stored preferences or from a given XmlEntity, wires the cancel and apply buttons,
 * and starts listening for preference changes. While the screen is open, onSharedPreferenceChanged
 * keeps the pickers consistent: it shows or hides button slots as the count changes, and it moves
 * any slot off a name that another slot just took. On apply, the chosen names become a
 * comma-separated id string, which is stored under per-widget keys in the default
 * SharedPreferences and merged into an XML list through XmlUtil.
 */
package alei.switchpro;

import alei.switchpro.color.BackCustomPreference;
import alei.switchpro.color.IconCustomPreference;
import alei.switchpro.color.IndCustomPreference;
import alei.switchpro.load.XmlEntity;
import alei.switchpro.load.XmlUtil;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must have the preference screen and the content view with the cancel and apply
 * buttons in place before calling createAction, since initUI and initBtnAction look them up and
 * cast the results without null checks.
 */
public abstract class ConfigPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These key strings must match the keys of the preferences on the screen;
     * onSharedPreferenceChanged dispatches on the same strings to decide which picker changed.
     */
    private static final String KEY_BUTTON_NUM = "btn_num";
    private static final String KEY_BUTTON_01 = "btn_1";
    private static final String KEY_BUTTON_02 = "btn_2";
    private static final String KEY_BUTTON_03 = "btn_3";
    private static final String KEY_BUTTON_04 = "btn_4";
    private static final String KEY_BUTTON_05 = "btn_5";
    private static final String KEY_BUTTON_06 = "btn_6";
    private static final String KEY_BUTTON_07 = "btn_7";
    private static final String KEY_BUTTON_08 = "btn_8";
    private static final String KEY_LAYOUT = "list_layout";
    private static final String KEY_ICON_COLOR_PICKER = "icon_color";
    private static final String KEY_IND_COLOR_PICKER = "ind_color";
    private static final String KEY_BACK_COLOR_PICKER = "back_color";
    
    /**
     * Uses the same comma-separated id format that getButtonIds produces and initData parses.
     */
    public static final String DEFAULT_BUTTON_IDS = "0,2,3,4,6";// 默认的按钮
    public ListPreference listPreNum;// 按钮个数的选择器
    public ListPreference listLayout;// 布局情况的选择器

    /**
     * Layout display names read from resources in initUI. listLayout uses these same strings as
     * both entries and values, so the stored layout value is the localized text. getLayoutId and
     * getLayoutName translate between these names and layout resource ids by string equality.
     */
    public String layoutDefault;
    public String layoutWhite;// 白
    public String layoutWhiteTrans;// 白色半透明
    public String layoutTrans;// 透明
    public String layoutNoBack;// 无背景
    public String layoutCustom;// 自定义

    /**
     * Set by createAction. saveBtnAction uses it to find this widget's previous button ids, and
     * getWidgetId exposes it.
     */
    private int widgetId;

    /**
     * One picker per button slot. A slot's enabled flag, set only through setListPreEnabled,
     * decides whether it counts toward the widget: getButtonIds and the count handler both test
     * isEnabled.
     */
    private ListPreference listPre01;
    private ListPreference listPre02;
    private ListPreference listPre03;
    private ListPreference listPre04;
    private ListPreference listPre05;
    private ListPreference listPre06;
    private ListPreference listPre07;
    private ListPreference listPre08;

    public IndCustomPreference indColorPicker;
    public BackCustomPreference backColorPicker;
    public IconCustomPreference iconColorPicker;

    /* 可供选择的按钮 */
    private ArrayList<String> unShownBtns;
    /**
     * Localized display names of each button type, filled in initUI. getButtonId and getButtonName
     * map between these names and numeric ids, and the pickers store the names themselves as
     * values.
     */
    private String wifi;
    private String bluetooth;
    private String brightness;
    private String edge;
    private String gps;
    private String gravity;
    private String sync;
    private String battery;
    private String screenTimeout;
    private String airplane;
    private String scanmedia;
    private String vibrate;
    private String unlock;
    private String netSwitch;
    private String reboot;
    private String flashlight;
    private String wimax;
    private String speaker;
    private String autolock;
    private String wifiap;
    private String mount;
    private String usbte;
    private String lockScreen;
    private String wifiSleep;
    
    /* 现在正在使用的按钮总数 */
    private int curCount;

    /**
     * The order of these calls matters. initUI must run first because initBtns reads the name
     * fields and every later step reads the preference fields. setEntries needs the list built by
     * initBtns. The listener is registered last, so the values written while loading do not reach
     * onSharedPreferenceChanged.
     */
    protected void createAction(int appWidgetId) {
    	widgetId = appWidgetId;
    	initUI();
    	initBtns();
        setEntries();// 设置各选择器的可选列表
        initUIData(appWidgetId);
        initBtnAction(appWidgetId);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);		
	}
    
    /**
     * Same sequence as the other overload, but the pickers and colors are seeded from the given
     * entity instead of stored preferences; the entity's id string and layout name must be
     * non-null.
     */
    protected void createAction(int appWidgetId, XmlEntity entity) {
    	widgetId = appWidgetId;
    	initUI();
    	initBtns();
        setEntries();// 设置各选择器的可选列表
        initUIData(appWidgetId, entity);
        initBtnAction(appWidgetId);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);		
	}

    @Override
    protected void onDestroy() {
        // Pairs with the registration done in createAction, so the handler no longer runs on this
        // activity once it is destroyed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

	/**
	 * An appWidgetId of 0 is treated as "no widget": neither button then sets a result, and apply
	 * closes the screen without saving.
	 */
	private void initBtnAction(final int appWidgetId) {
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returning RESULT_CANCELED with the widget id tells the caller that configuration
                // was abandoned for that widget.
                if (appWidgetId != 0) {
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    setResult(RESULT_CANCELED, resultValue);
                }
                finish();
            }
        });

        Button saveButton = (Button) findViewById(R.id.button_apply);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (appWidgetId != 0) {
                    // saveBtnAction already finishes the activity itself; the finish below also
                    // covers the path where the id is 0.
                    saveBtnAction(appWidgetId);
                }
                finish();
            }
        });

    }

    /**
     * Stores the current choice for one widget and as the new defaults, commits it, asks the
     * subclass to refresh the widget, sets the OK result and then merges the choice into the XML
     * list.
     */
    private void saveBtnAction(int appWidgetId) {
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor configEditor = config.edit();
        
        // 已有该widget的配置说明是修改原有的配置
        boolean isModify = config.contains(String.format("buttonIds-%d", widgetId));
        // The previous ids are read before anything is written, because when widgetId equals
        // appWidgetId the putString below overwrites the same key and the old value would be lost
        // to saveCfgToSD.
        String oldIds = null;
        if (isModify) {
            oldIds = config.getString(String.format("buttonIds-%d", widgetId), null);
        }
        
        // 记录这个widget当前的配置
        configEditor.putString(String.format("buttonIds-%d", appWidgetId), getButtonIds());
        // Every setting uses a key ending in the widget id, so widget 42 gets buttonIds-42,
        // widgetLayout-42 and so on. Layout-%d stores the resource id from getLayoutId next to the
        // display name.
        configEditor.putString(String.format("widgetLayout-%d", appWidgetId), listLayout.getValue());
        configEditor.putInt(String.format("Layout-%d", appWidgetId), getLayoutId(listLayout.getValue()));
        configEditor.putInt(String.format("iconColor-%d", appWidgetId), iconColorPicker.getLastColor());
        configEditor.putInt(String.format("iconTrans-%d", appWidgetId), iconColorPicker.getTransPercent());
        configEditor.putInt(String.format("indColor-%d", appWidgetId), indColorPicker.getLastColor());
        configEditor.putInt(String.format("backColor-%d", appWidgetId), backColorPicker.getLastColor());

        // 记录默认的配置
        configEditor.putString("lastBtnOrder", getButtonIds());
        // These keys act as defaults for the next configuration; initUIData(int) falls back to
        // lastWidgetLayout when a widget has no layout of its own.
        configEditor.putString("lastWidgetLayout", listLayout.getValue());

        // The commit happens before updateWidget and before the XML save, so the new values are
        // already in preferences when those run.
        configEditor.commit();

        updateWidget(appWidgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK carrying EXTRA_APPWIDGET_ID is the result an app widget host expects from a
        // configuration activity.
        setResult(RESULT_OK, resultValue);
        
        //以XML的格式保存到SD卡中
        saveCfgToSD(config,appWidgetId,isModify,oldIds);
        finish();
    }

    /**
     * Keeps the XML list of saved configurations to at most one entry per set of button ids for
     * this flow. For a new widget, an entry with the same set of ids is overwritten, and otherwise
     * the new entity is appended. For a modified widget, the entry matching the old ids is updated
     * in place, or a new one is appended if none exists. A failed write only shows a toast; the
     * preferences were already committed.
     */
    private void saveCfgToSD(SharedPreferences config, int widgetId, boolean isModify, String oldIds) {    	
    	String newIds = getButtonIds();
    	XmlEntity entity = new XmlEntity();
    	entity.setBtnIds(newIds);
    	entity.setIconColor(iconColorPicker.getLastColor());
    	entity.setIconTrans(iconColorPicker.getTransPercent());
    	entity.setIndColor(indColorPicker.getLastColor());
    	entity.setLayoutName(listLayout.getValue());
    	entity.setBackColor(backColorPicker.getLastColor());
    	
    	// The returned list must be non-null and mutable, since it is sized and appended to below.
    	List<XmlEntity> list = XmlUtil.parseWidgetCfg("data");
    	
    	XmlEntity theSameEntity = getSameConf(list,newIds);
    	boolean hasSameConf = theSameEntity != null;
    	
    	if(!isModify){//新增按钮的情况。判断是否有相同的配置。
    		// Example: the list holds an entry with "0,2,3" and the new ids are "3,0,2".
    		// getSameConf matches them, so that entry is rewritten with "3,0,2" and the current
    		// colors rather than adding a second entry.
    		if(list.size() == 0 || !hasSameConf){//第一次保存或者没有相同的配置
    			list.add(entity);        		
    		} else {//有相同的配置，把该配置更新成最新的数据
    			theSameEntity.setBtnIds(newIds);
    	    	theSameEntity.setIconColor(iconColorPicker.getLastColor());
    	    	theSameEntity.setIconTrans(iconColorPicker.getTransPercent());
    	    	theSameEntity.setIndColor(indColorPicker.getLastColor());
    	    	theSameEntity.setLayoutName(listLayout.getValue());
    	    	theSameEntity.setBackColor(backColorPicker.getLastColor());
    		}
    	} else {//修改原来的按钮
    		// Looking up by the old ids lets a changed button set replace the entry this widget
    		// wrote earlier instead of leaving a stale copy beside it.
    		XmlEntity tmpEntity = getSameConf(list,oldIds);
    		if(tmpEntity == null) {
    			tmpEntity = new XmlEntity();
    			list.add(tmpEntity);
    		}
    		tmpEntity.setBtnIds(newIds);
    		tmpEntity.setIconColor(iconColorPicker.getLastColor());
    		tmpEntity.setIconTrans(iconColorPicker.getTransPercent());
    		tmpEntity.setIndColor(indColorPicker.getLastColor());
    		tmpEntity.setLayoutName(listLayout.getValue());
    		tmpEntity.setBackColor(backColorPicker.getLastColor());
    	}
    	
    	// writeWidgetXml reports failure through its boolean result; no exception handling is done
    	// here.
    	if(!XmlUtil.writeWidgetXml(list,"data")){
    		Toast.makeText(this, R.string.save_conf_error, Toast.LENGTH_SHORT).show();
    	}
	}

    /**
     * 判断配置文件中是否已经有了相同配置的按钮
     */
	private XmlEntity getSameConf(List<XmlEntity> savedList, String btnIds) {
    	// Returns the first entry whose id string has the same number of parts and contains every
    	// part of btnIds, so order is ignored. Example: saved "1,2,3" matches "3,1,2", but not
    	// "1,2". Because only length and containsAll are checked, saved "1,1,2" also matches
    	// "1,2,2". A null list gives null.
    	if(savedList != null){
    		Iterator<XmlEntity> iterator = savedList.iterator(); 
            while(iterator.hasNext()){ 
            	XmlEntity e = iterator.next(); 
            	String[] savedIds = e.getBtnIds().split(",");
            	String[] ids = btnIds.split(",");
            	List<String> savedIdList = Arrays.asList(savedIds);
            	List<String> idList = Arrays.asList(ids);
            	if(savedIds.length == ids.length && savedIdList.containsAll(idList) ){
            		return e;
            	}
            }
    	}
		return null;
	}

	/**
	 * Slot 1 is always included; slots 2 to 8 are appended in slot order only when enabled. With
	 * three enabled slots the result has the form "a,b,c", where each part is getButtonId of that
	 * slot's name and -1 stands for a name that matched nothing.
	 */
	private String getButtonIds() {
        String ids = getButtonId(listPre01.getValue()) + "";

        if (listPre02.isEnabled()) {
            ids += "," + getButtonId(listPre02.getValue());
        }

        if (listPre03.isEnabled()) {
            ids += "," + getButtonId(listPre03.getValue());
        }

        if (listPre04.isEnabled()) {
            ids += "," + getButtonId(listPre04.getValue());
        }

        if (listPre05.isEnabled()) {
            ids += "," + getButtonId(listPre05.getValue());
        }

        if (listPre06.isEnabled()) {
            ids += "," + getButtonId(listPre06.getValue());
        }

        if (listPre07.isEnabled()) {
            ids += "," + getButtonId(listPre07.getValue());
        }

        if (listPre08.isEnabled()) {
            ids += "," + getButtonId(listPre08.getValue());
        }

        return ids;
    }

    /**
     * Caches localized strings and preference references once. All later name comparisons use
     * these cached strings.
     */
    private void initUI() {
        /* 初始化布局的值 */
        layoutDefault = getResources().getString(R.string.list_pre_bg_default);
        layoutWhite = getResources().getString(R.string.list_pre_bg_white);
        layoutWhiteTrans = getResources().getString(R.string.list_pre_bg_white_trans);
        layoutTrans = getResources().getString(R.string.list_pre_bg_trans);
        layoutCustom = getResources().getString(R.string.list_pre_bg_custom);
        layoutNoBack = getResources().getString(R.string.list_pre_bg_nobg);

        /* 初始化所有的按钮名称 */
        wifi = getResources().getString(R.string.wifi);
        bluetooth = getResources().getString(R.string.bluetooth);
        brightness = getResources().getString(R.string.brightness);
        edge = getResources().getString(R.string.edge);
        gps = getResources().getString(R.string.gps);
        gravity = getResources().getString(R.string.gravity);
        sync = getResources().getString(R.string.sync);
        battery = getResources().getString(R.string.battery);
        screenTimeout = getResources().getString(R.string.screenTimeout);
        airplane = getResources().getString(R.string.airplane);
        scanmedia = getResources().getString(R.string.scanmedia);
        vibrate = getResources().getString(R.string.vsmode);
        unlock = getResources().getString(R.string.unlock);
        netSwitch = getResources().getString(R.string.netSwitch);
        reboot = getResources().getString(R.string.reboot);
        flashlight = getResources().getString(R.string.flashlight);
        wimax = getResources().getString(R.string.wimax);
        speaker = getResources().getString(R.string.speaker);
        autolock = getResources().getString(R.string.autolock);
        wifiap = getResources().getString(R.string.wifiap);
        usbte = getResources().getString(R.string.usbte);
        mount = getResources().getString(R.string.mount);
        lockScreen = getResources().getString(R.string.lockScreen);
        wifiSleep = getResources().getString(R.string.wifiSleep);

        /* 初始化按钮个数和布局的选择器 */
        listLayout = (ListPreference) findPreference(KEY_LAYOUT);
        listPreNum = (ListPreference) findPreference(KEY_BUTTON_NUM);

        /* 初始化各个按钮选择器 */
        listPre01 = (ListPreference) findPreference(KEY_BUTTON_01);
        listPre02 = (ListPreference) findPreference(KEY_BUTTON_02);
        listPre03 = (ListPreference) findPreference(KEY_BUTTON_03);
        listPre04 = (ListPreference) findPreference(KEY_BUTTON_04);
        listPre05 = (ListPreference) findPreference(KEY_BUTTON_05);
        listPre06 = (ListPreference) findPreference(KEY_BUTTON_06);
        listPre07 = (ListPreference) findPreference(KEY_BUTTON_07);
        listPre08 = (ListPreference) findPreference(KEY_BUTTON_08);

        // The three color pickers are custom Preference types; the later code calls setActivity,
        // updateView, getLastColor and getTransPercent on them.
        backColorPicker = (BackCustomPreference) findPreference(KEY_BACK_COLOR_PICKER);
        indColorPicker = (IndCustomPreference) findPreference(KEY_IND_COLOR_PICKER);
        iconColorPicker = (IconCustomPreference) findPreference(KEY_ICON_COLOR_PICKER);
    }

	/**
	 * The order of this list is the order of choices in every slot picker, and it is also the
	 * order that getCanUseBtn scans, so wifi, then edge, then bluetooth are the first free names
	 * handed out.
	 */
	private void initBtns() {
        unShownBtns = new ArrayList<String>();

        // 添加所有的按钮到列表中
        unShownBtns.add(wifi);
        unShownBtns.add(edge);
        unShownBtns.add(bluetooth);
        unShownBtns.add(gps);
        unShownBtns.add(sync);
        unShownBtns.add(airplane);
        unShownBtns.add(brightness);
        unShownBtns.add(battery);
        unShownBtns.add(vibrate);
        unShownBtns.add(gravity);
        unShownBtns.add(screenTimeout);
        unShownBtns.add(scanmedia);
        unShownBtns.add(unlock);
        unShownBtns.add(reboot);
        unShownBtns.add(flashlight);
        unShownBtns.add(netSwitch);
        unShownBtns.add(speaker);
        unShownBtns.add(autolock);
        unShownBtns.add(mount);
        unShownBtns.add(wifiSleep);

        // On API level 8 (FROYO) and above, three more buttons are offered, appended after the
        // common ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            unShownBtns.add(wifiap);
            unShownBtns.add(usbte);
            unShownBtns.add(lockScreen);
        }

        // The wimax button is offered only when Build.MODEL equals this string, compared without
        // regard to case.
        if (Build.MODEL.equalsIgnoreCase("Pc36100")) {
            unShownBtns.add(wimax);
        }
    }
    
    /**
     * Restores a saved XmlEntity: its id string and layout name go through initData, and its
     * colors and icon transparency go straight into the pickers.
     */
    public void initUIData(int appWidgetId, XmlEntity entity) {
    	String ids = entity.getBtnIds();
    	String layoutName = entity.getLayoutName();
    	int iconColor = entity.getIconColor();
    	int indColor = entity.getIndColor();
    	int iconTrans = entity.getIconTrans();
    	int backColor = entity.getBackColor();
    	
    	initData(ids,layoutName);
    	
    	// Each picker receives this activity before its view is updated, in the same order in both
    	// initUIData overloads.
    	indColorPicker.setActivity(this);
        iconColorPicker.setActivity(this);
        backColorPicker.setActivity(this);
        
        iconColorPicker.updateView(iconColor, iconTrans);
        indColorPicker.updateView(indColor);
        backColorPicker.updateView(backColor);
        
        // The background color picker stays in background_category only for the custom layout,
        // which matches what onSharedPreferenceChanged does when the layout changes.
        if (!layoutName.equals(layoutCustom)) {
            PreferenceCategory cate = (PreferenceCategory) findPreference("background_category");
            cate.removePreference(backColorPicker);
        }
    }

	/**
	 * The layout comes from this widget's widgetLayout key, then lastWidgetLayout, then the name
	 * of R.layout.widget, which getLayoutName maps to layoutDefault. Button ids come from
	 * getLastBtnOrder rather than the per-widget buttonIds key. Colors are not set here, so the
	 * pickers keep whatever state they load themselves.
	 */
	private void initUIData(int appWidgetId) {
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);

        String layoutName;

        layoutName = config.getString(String.format("widgetLayout-%d", appWidgetId), null);
        if (layoutName == null) {
            layoutName = config.getString("lastWidgetLayout", getLayoutName(R.layout.widget));
        }

        String ids = getLastBtnOrder();
        initData(ids,layoutName);
        
        // 初始化颜色，确定所有的颜色都是统一通过activity picker控制。
        indColorPicker.setActivity(this);
        iconColorPicker.setActivity(this);
        backColorPicker.setActivity(this);

        if (!layoutName.equals(layoutCustom)) {
            PreferenceCategory cate = (PreferenceCategory) findPreference("background_category");
            cate.removePreference(backColorPicker);
        }
    }
	
	/**
	 * Applies a comma-separated id string to the slots. Slot k is shown and filled from the k-th
	 * id exactly when the count is at least k and at most 8. Example: "0,2,3,4,6" gives curCount
	 * 5, so slots 1 to 5 are shown and filled, and slots 6 to 8 are removed. Each part must parse
	 * as an int; an id unknown to getButtonName gives that slot a null value. Because the checks
	 * are exact equalities, a count above eight leaves only slot 1 shown.
	 */
	private void initData(String idsStr, String layoutName) {
		// 将按钮和布局的选择项的值设置为正确的。
        listLayout.setValue(layoutName);
        listLayout.setSummary(layoutName);

        // 确定使用过的按钮并且有可用序列就激活其他选项
        String[] btns = idsStr.split(",");

        // curCount records how many slots were loaded; the count handler falls back to it when the
        // btn_num key has no value.
        curCount = btns.length;
        listPre01.setValue(getButtonName(Integer.parseInt(btns[0])));
        listPre01.setSummary(getButtonName(Integer.parseInt(btns[0])));

        // Slot 2 is shown for any count from 2 to 8, and each later block narrows the range by
        // one.
        if (curCount == 2 || curCount == 3 || curCount == 4 || curCount == 5 || curCount == 6
                || curCount == 7 || curCount == 8) {
            setListPreEnabled(listPre02, true);
            listPre02.setValue(getButtonName(Integer.parseInt(btns[1])));
            listPre02.setSummary(getButtonName(Integer.parseInt(btns[1])));
        } else {
            setListPreEnabled(listPre02, false);

        }

        if (curCount == 3 || curCount == 4 || curCount == 5 || curCount == 6 || curCount == 7
                || curCount == 8) {
            setListPreEnabled(listPre03, true);
            listPre03.setValue(getButtonName(Integer.parseInt(btns[2])));
            listPre03.setSummary(getButtonName(Integer.parseInt(btns[2])));
        } else {
            setListPreEnabled(listPre03, false);
        }

        if (curCount == 4 || curCount == 5 || curCount == 6 || curCount == 7 || curCount == 8) {
            setListPreEnabled(listPre04, true);
            listPre04.setValue(getButtonName(Integer.parseInt(btns[3])));
            listPre04.setSummary(getButtonName(Integer.parseInt(btns[3])));
        } else {
            setListPreEnabled(listPre04, false);
        }

        if (curCount == 5 || curCount == 6 || curCount == 7 || curCount == 8) {
            setListPreEnabled(listPre05, true);
            listPre05.setValue(getButtonName(Integer.parseInt(btns[4])));
            listPre05.setSummary(getButtonName(Integer.parseInt(btns[4])));
        } else {
            setListPreEnabled(listPre05, false);
        }

        if (curCount == 6 || curCount == 7 || curCount == 8) {
            setListPreEnabled(listPre06, true);
            listPre06.setValue(getButtonName(Integer.parseInt(btns[5])));
            listPre06.setSummary(getButtonName(Integer.parseInt(btns[5])));
        } else {
            setListPreEnabled(listPre06, false);
        }

        if (curCount == 7 || curCount == 8) {
            setListPreEnabled(listPre07, true);
            listPre07.setValue(getButtonName(Integer.parseInt(btns[6])));
            listPre07.setSummary(getButtonName(Integer.parseInt(btns[6])));
        } else {
            setListPreEnabled(listPre07, false);
        }

        if (curCount == 8) {
            setListPreEnabled(listPre08, true);
            listPre08.setValue(getButtonName(Integer.parseInt(btns[7])));
            listPre08.setSummary(getButtonName(Integer.parseInt(btns[7])));
        } else {
            setListPreEnabled(listPre08, false);
        }

        // btn_num preference
        listPreNum.setValue(curCount + "");
        // ListPreference values are strings, which is why the count is stored as text;
        // onSharedPreferenceChanged parses it back with Integer.parseInt.
        listPreNum.setSummary(curCount + "");
	}

    /**
     * 设置所有按钮和布局列表的选择项
     */
    private void setEntries() {
        // Entries and entry values are the same array, so the value stored for the layout is the
        // localized display text itself.
        listLayout.setEntries(buildBackgroundEntries());
        listLayout.setEntryValues(buildBackgroundEntries());

        // buildButtonEntries ignores its argument, so every slot offers the full list, including
        // names already used by other slots; duplicates are resolved after a choice in
        // updateAllListPref.
        listPre01.setEntries(buildButtonEntries(listPre01.getValue()));
        listPre01.setEntryValues(buildButtonEntries(listPre01.getValue()));

        listPre02.setEntries(buildButtonEntries(listPre02.getValue()));
        listPre02.setEntryValues(buildButtonEntries(listPre02.getValue()));

        listPre03.setEntries(buildButtonEntries(listPre03.getValue()));
        listPre03.setEntryValues(buildButtonEntries(listPre03.getValue()));

        listPre04.setEntries(buildButtonEntries(listPre04.getValue()));
        listPre04.setEntryValues(buildButtonEntries(listPre04.getValue()));

        listPre05.setEntries(buildButtonEntries(listPre05.getValue()));
        listPre05.setEntryValues(buildButtonEntries(listPre05.getValue()));

        listPre06.setEntries(buildButtonEntries(listPre06.getValue()));
        listPre06.setEntryValues(buildButtonEntries(listPre06.getValue()));

        listPre07.setEntries(buildButtonEntries(listPre07.getValue()));
        listPre07.setEntryValues(buildButtonEntries(listPre07.getValue()));

        listPre08.setEntries(buildButtonEntries(listPre08.getValue()));
        listPre08.setEntryValues(buildButtonEntries(listPre08.getValue()));

        // The subclass decides which button counts the count picker offers.
        setListPreNumEntries();
    }

    /**
     * 构建按钮列表的选择项
     */
    private String[] buildButtonEntries(String btnName) {
        // Each call returns a fresh array copied from the current list.
        return unShownBtns.toArray(new String[0]);

    }

    private String[] buildBackgroundEntries() {
        // The order here sets the display order of the layout picker; the strings are the same
        // resources cached in initUI.
        return new String[] {
                this.getResources().getString(R.string.list_pre_bg_default),
                this.getResources().getString(R.string.list_pre_bg_trans),
                this.getResources().getString(R.string.list_pre_bg_white),
                this.getResources().getString(R.string.list_pre_bg_white_trans),
                this.getResources().getString(R.string.list_pre_bg_custom),
                this.getResources().getString(R.string.list_pre_bg_nobg)
        };
    }

    /**
     * Runs for every write to the default preferences, including writes made by the setValue calls
     * in this class. The key decides which branch runs: layout, button count, or one of the eight
     * slots.
     */
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals(KEY_LAYOUT)) {
            String layoutName = preferences.getString(key, "");
            // layoutName is read from preferences, so it already holds the value the user just
            // picked.
            listLayout.setSummary(preferences.getString(key, ""));

            SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);

            // For the no-background and custom layouts, the indicator picker is reset from
            // lastIndColor with -1 as the default. For any other layout it is reset from
            // lastIndImg with 4 as the default. Only the custom layout adds the background color
            // picker back into its category.
            if (layoutName.equals(layoutNoBack)) {
                indColorPicker.updateView(config.getInt("lastIndColor", -1));
                PreferenceCategory cate = (PreferenceCategory) findPreference("background_category");
                cate.removePreference(backColorPicker);
            } else if (layoutName.equals(layoutCustom)) {
                indColorPicker.updateView(config.getInt("lastIndColor", -1));
                PreferenceCategory cate = (PreferenceCategory) findPreference("background_category");
                cate.addPreference(backColorPicker);
            } else {
                indColorPicker.updateView(config.getInt("lastIndImg", 4));
                PreferenceCategory cate = (PreferenceCategory) findPreference("background_category");
                cate.removePreference(backColorPicker);
            }
        } else if (key.equals(KEY_BUTTON_NUM)) {
            // If the key has no stored value, the count falls back to curCount as text.
            int newCount = Integer.parseInt(preferences.getString(key, curCount + ""));

            // Count 1 clears and hides slots 2 to 8. Each setValue("") writes the slot's key and
            // re-enters this handler, where updateAllListPref does nothing because the name is
            // empty.
            if (newCount == 1) {
                listPre02.setValue("");
                listPre02.setSummary("");
                setListPreEnabled(listPre02,false);

                listPre03.setValue("");
                listPre03.setSummary("");
                setListPreEnabled(listPre03,false);

                listPre04.setValue("");
                listPre04.setSummary("");
                setListPreEnabled(listPre04,false);

                listPre05.setValue("");
                listPre05.setSummary("");
                setListPreEnabled(listPre05,false);

                listPre06.setValue("");
                listPre06.setSummary("");
                setListPreEnabled(listPre06,false);

                listPre07.setValue("");
                listPre07.setSummary("");
                setListPreEnabled(listPre07,false);

                listPre08.setValue("");
                listPre08.setSummary("");
                setListPreEnabled(listPre08,false);
            }

            // 选择两个按钮的情况
            if (newCount == 2) {
                // A hidden slot being shown is first filled with a free name; slots already shown
                // keep their value. Example going from 2 to 4 with wifi and edge in slots 1 and 2:
                // slot 3 gets bluetooth, then slot 4 gets gps, because slot 3's new value is
                // already counted. The second getCanUseBtn call returns the same name, because a
                // slot's own value is excluded from the used set.
                if (!listPre02.isEnabled()) {
                    listPre02.setValue(getCanUseBtn(listPre02));
                    listPre02.setSummary(getCanUseBtn(listPre02));
                    setListPreEnabled(listPre02,true);
                }

                // Every slot above the new count is emptied and hidden, so getButtonIds skips it.
                listPre03.setValue("");
                listPre03.setSummary("");
                setListPreEnabled(listPre03,false);

                listPre04.setValue("");
                listPre04.setSummary("");
                setListPreEnabled(listPre04,false);

                listPre05.setValue("");
                listPre05.setSummary("");
                setListPreEnabled(listPre05,false);

                listPre06.setValue("");
                listPre06.setSummary("");
                setListPreEnabled(listPre06,false);

                listPre07.setValue("");
                listPre07.setSummary("");
                setListPreEnabled(listPre07,false);

                listPre08.setValue("");
                listPre08.setSummary("");
                setListPreEnabled(listPre08,false);
            }

            // Same pattern for three slots: slots 2 and 3 are filled if hidden, and slots 4 to 8
            // are cleared.
            if (newCount == 3) {
                if (!listPre02.isEnabled()) {
                    listPre02.setValue(getCanUseBtn(listPre02));
                    listPre02.setSummary(getCanUseBtn(listPre02));
                    setListPreEnabled(listPre02,true);
                }

                if (!listPre03.isEnabled()) {
                    listPre03.setValue(getCanUseBtn(listPre03));
                    listPre03.setSummary(getCanUseBtn(listPre03));
                    setListPreEnabled(listPre03,true);
                }

                listPre04.setValue("");
                listPre04.setSummary("");
                setListPreEnabled(listPre04,false);

                listPre05.setValue("");
                listPre05.setSummary("");
                setListPreEnabled(listPre05,false);

                listPre06.setValue("");
                listPre06.setSummary("");
                setListPreEnabled(listPre06,false);

                listPre07.setValue("");
                listPre07.setSummary("");
                setListPreEnabled(listPre07,false);

                listPre08.setValue("");
                listPre08.setSummary("");
                setListPreEnabled(listPre08,false);
            }

            // From here on the cases form one else-if chain; each shows slots up to the count and
            // clears the rest.
            if (newCount == 4) {
                if (!listPre02.isEnabled()) {
                    listPre02.setValue(getCanUseBtn(listPre02));
                    listPre02.setSummary(getCanUseBtn(listPre02));
                    setListPreEnabled(listPre02,true);
                }

                if (!listPre03.isEnabled()) {
                    listPre03.setValue(getCanUseBtn(listPre03));
                    listPre03.setSummary(getCanUseBtn(listPre03));
                    setListPreEnabled(listPre03,true);
                }

                if (!listPre04.isEnabled()) {
                    listPre04.setValue(getCanUseBtn(listPre04));
                    listPre04.setSummary(getCanUseBtn(listPre04));
                    setListPreEnabled(listPre04,true);
                }

                listPre05.setValue("");
                listPre05.setSummary("");
                setListPreEnabled(listPre05,false);

                listPre06.setValue("");
                listPre06.setSummary("");
                setListPreEnabled(listPre06,false);

                listPre07.setValue("");
                listPre07.setSummary("");
                setListPreEnabled(listPre07,false);

                listPre08.setValue("");
                listPre08.setSummary("");
                setListPreEnabled(listPre08,false);
            } else if (newCount == 5) {
                if (!listPre02.isEnabled()) {
                    listPre02.setValue(getCanUseBtn(listPre02));
                    listPre02.setSummary(getCanUseBtn(listPre02));
                    setListPreEnabled(listPre02,true);
                }

                if (!listPre03.isEnabled()) {
                    listPre03.setValue(getCanUseBtn(listPre03));
                    listPre03.setSummary(getCanUseBtn(listPre03));
                    setListPreEnabled(listPre03,true);
                }

                if (!listPre04.isEnabled()) {
                    listPre04.setValue(getCanUseBtn(listPre04));
                    listPre04.setSummary(getCanUseBtn(listPre04));
                    setListPreEnabled(listPre04,true);
                }

                if (!listPre05.isEnabled()) {
                    listPre05.setValue(getCanUseBtn(listPre05));
                    listPre05.setSummary(getCanUseBtn(listPre05));
                    setListPreEnabled(listPre05,true);
                }

                listPre06.setValue("");
                listPre06.setSummary("");
                setListPreEnabled(listPre06,false);

                listPre07.setValue("");
                listPre07.setSummary("");
                setListPreEnabled(listPre07,false);

                listPre08.setValue("");
                listPre08.setSummary("");
                setListPreEnabled(listPre08,false);
            } else if (newCount == 6) {
                if (!listPre02.isEnabled()) {
                    listPre02.setValue(getCanUseBtn(listPre02));
                    listPre02.setSummary(getCanUseBtn(listPre02));
                    setListPreEnabled(listPre02,true);
                }

                if (!listPre03.isEnabled()) {
                    listPre03.setValue(getCanUseBtn(listPre03));
                    listPre03.setSummary(getCanUseBtn(listPre03));
                    setListPreEnabled(listPre03,true);
                }

                if (!listPre04.isEnabled()) {
                    listPre04.setValue(getCanUseBtn(listPre04));
                    listPre04.setSummary(getCanUseBtn(listPre04));
                    setListPreEnabled(listPre04,true);
                }

                if (!listPre05.isEnabled()) {
                    listPre05.setValue(getCanUseBtn(listPre05));
                    listPre05.setSummary(getCanUseBtn(listPre05));
                    setListPreEnabled(listPre05,true);
                }

                if (!listPre06.isEnabled()) {
                    listPre06.setValue(getCanUseBtn(listPre06));
                    listPre06.setSummary(getCanUseBtn(listPre06));
                    setListPreEnabled(listPre06,true);
                }

                listPre07.setValue("");
                listPre07.setSummary("");
                setListPreEnabled(listPre07,false);

                listPre08.setValue("");
                listPre08.setSummary("");
                setListPreEnabled(listPre08,false);
            }
            // 选择7个按钮的情况
            else if (newCount == 7) {
                // Seven slots: only slot 8 ends up hidden.
                if (!listPre02.isEnabled()) {
                    listPre02.setValue(getCanUseBtn(listPre02));
                    listPre02.setSummary(getCanUseBtn(listPre02));
                    setListPreEnabled(listPre02,true);
                }

                if (!listPre03.isEnabled()) {
                    listPre03.setValue(getCanUseBtn(listPre03));
                    listPre03.setSummary(getCanUseBtn(listPre03));
                    setListPreEnabled(listPre03,true);
                }

                if (!listPre04.isEnabled()) {
                    listPre04.setValue(getCanUseBtn(listPre04));
                    listPre04.setSummary(getCanUseBtn(listPre04));
                    setListPreEnabled(listPre04,true);
                }

                if (!listPre05.isEnabled()) {
                    listPre05.setValue(getCanUseBtn(listPre05));
                    listPre05.setSummary(getCanUseBtn(listPre05));
                    setListPreEnabled(listPre05,true);
                }

                if (!listPre06.isEnabled()) {
                    listPre06.setValue(getCanUseBtn(listPre06));
                    listPre06.setSummary(getCanUseBtn(listPre06));
                    setListPreEnabled(listPre06,true);
                }

                if (!listPre07.isEnabled()) {
                    listPre07.setValue(getCanUseBtn(listPre07));
                    listPre07.setSummary(getCanUseBtn(listPre07));
                    setListPreEnabled(listPre07,true);
                }

                listPre08.setValue("");
                listPre08.setSummary("");
                setListPreEnabled(listPre08,false);
            }
            // 选择8个按钮的情况
            else if (newCount == 8) {
                // Eight slots: nothing is hidden; every slot that was hidden gets a free name in
                // slot order.
                if (!listPre02.isEnabled()) {
                    listPre02.setValue(getCanUseBtn(listPre02));
                    listPre02.setSummary(getCanUseBtn(listPre02));
                    setListPreEnabled(listPre02,true);
                }

                if (!listPre03.isEnabled()) {
                    listPre03.setValue(getCanUseBtn(listPre03));
                    listPre03.setSummary(getCanUseBtn(listPre03));
                    setListPreEnabled(listPre03,true);
                }

                if (!listPre04.isEnabled()) {
                    listPre04.setValue(getCanUseBtn(listPre04));
                    listPre04.setSummary(getCanUseBtn(listPre04));
                    setListPreEnabled(listPre04,true);
                }

                if (!listPre05.isEnabled()) {
                    listPre05.setValue(getCanUseBtn(listPre05));
                    listPre05.setSummary(getCanUseBtn(listPre05));
                    setListPreEnabled(listPre05,true);
                }

                if (!listPre06.isEnabled()) {
                    listPre06.setValue(getCanUseBtn(listPre06));
                    listPre06.setSummary(getCanUseBtn(listPre06));
                    setListPreEnabled(listPre06,true);
                }

                if (!listPre07.isEnabled()) {
                    listPre07.setValue(getCanUseBtn(listPre07));
                    listPre07.setSummary(getCanUseBtn(listPre07));
                    setListPreEnabled(listPre07,true);
                }

                if (!listPre08.isEnabled()) {
                    listPre08.setValue(getCanUseBtn(listPre08));
                    listPre08.setSummary(getCanUseBtn(listPre08));
                    setListPreEnabled(listPre08,true);
                }
            }

            // Only the summary is updated here; the count value itself was stored by the picker.
            listPreNum.setSummary(newCount + "");
        } else if (key.equals(KEY_BUTTON_01)) {
            // A slot's own change goes through updateAllListPref, which resolves clashes with the
            // other slots.
            updateAllListPref(listPre01, preferences, key);
        } else if (key.equals(KEY_BUTTON_02)) {
            updateAllListPref(listPre02, preferences, key);
        } else if (key.equals(KEY_BUTTON_03)) {
            updateAllListPref(listPre03, preferences, key);
        } else if (key.equals(KEY_BUTTON_04)) {
            updateAllListPref(listPre04, preferences, key);
        } else if (key.equals(KEY_BUTTON_05)) {
            updateAllListPref(listPre05, preferences, key);
        } else if (key.equals(KEY_BUTTON_06)) {
            updateAllListPref(listPre06, preferences, key);
        } else if (key.equals(KEY_BUTTON_07)) {
            updateAllListPref(listPre07, preferences, key);
        } else if (key.equals(KEY_BUTTON_08)) {
            updateAllListPref(listPre08, preferences, key);
        }
    }

    /**
     * 更新所有的按钮列表
     */
    private void updateAllListPref(ListPreference listPre, SharedPreferences preferences,
            String key) {
        // The value read here is the name just stored for this slot.
        String selBtnName = preferences.getString(key, "");

        // Empty names come from slots being cleared by the count handler and need no clash
        // handling.
        if (selBtnName != null && !selBtnName.equals("")) {
            // 设定变化按钮的值
            listPre.setSummary(selBtnName);

            // 判断其他选择器是否包含该值,如果包含对包含的列表进行重新设置
            if (listPre != listPre01 && listPre01.getValue() != null
                    && listPre01.getValue().equals(selBtnName)) {
                // If another slot held the name just picked, it is moved to the first free name.
                // Example: slot 1 is wifi and slot 2 is edge, and the user picks edge for slot 1.
                // Slot 2 then clashes, the used set is {edge}, and slot 2 becomes wifi, so the two
                // slots swap. That setValue re-enters the handler for slot 2's key, which finds no
                // further clash.
                listPre01.setValue(getCanUseBtn(listPre01));
            }

            if (listPre != listPre02 && listPre02.getValue() != null
                    && listPre02.getValue().equals(selBtnName)) {
                listPre02.setValue(getCanUseBtn(listPre02));
            }

            if (listPre != listPre03 && listPre03.getValue() != null
                    && listPre03.getValue().equals(selBtnName)) {
                listPre03.setValue(getCanUseBtn(listPre03));
            }

            if (listPre != listPre04 && listPre04.getValue() != null
                    && listPre04.getValue().equals(selBtnName)) {
                listPre04.setValue(getCanUseBtn(listPre04));
            }

            if (listPre != listPre05 && listPre05.getValue() != null
                    && listPre05.getValue().equals(selBtnName)) {
                listPre05.setValue(getCanUseBtn(listPre05));
            }

            if (listPre != listPre06 && listPre06.getValue() != null
                    && listPre06.getValue().equals(selBtnName)) {
                listPre06.setValue(getCanUseBtn(listPre06));
            }

            if (listPre != listPre07 && listPre07.getValue() != null
                    && listPre07.getValue().equals(selBtnName)) {
                listPre07.setValue(getCanUseBtn(listPre07));
            }

            if (listPre != listPre08 && listPre08.getValue() != null
                    && listPre08.getValue().equals(selBtnName)) {
                listPre08.setValue(getCanUseBtn(listPre08));
            }
        }
    }

    /**
     * 得到可以使用的按钮
     */
    private String getCanUseBtn(ListPreference listPre) {
        // Stays null when every name in the list is already used by some other slot.
        String canUse = null;

        // Holds the values of all the other slots, including hidden slots whose value is empty or
        // null.
        ArrayList<String> selBtns = new ArrayList<String>();

        // 排除相同的情况
        if (listPre != listPre01) {
            selBtns.add(listPre01.getValue());
        }

        if (listPre != listPre02) {
            selBtns.add(listPre02.getValue());
        }

        if (listPre != listPre03) {
            selBtns.add(listPre03.getValue());
        }

        if (listPre != listPre04) {
            selBtns.add(listPre04.getValue());
        }

        if (listPre != listPre05) {
            selBtns.add(listPre05.getValue());
        }

        if (listPre != listPre06) {
            selBtns.add(listPre06.getValue());
        }

        if (listPre != listPre07) {
            selBtns.add(listPre07.getValue());
        }

        if (listPre != listPre08) {
            selBtns.add(listPre08.getValue());
        }

        // Scans in list order and returns the first name no other slot holds.
        for (int i = 0; i < unShownBtns.size(); i++) {
            if (!selBtns.contains(unShownBtns.get(i))) {
                canUse = unShownBtns.get(i);

                break;
            }
        }

        return canUse;
    }

    /**
     * Matches by string equality in a fixed order and returns -1 for a name that matches nothing;
     * btnName must be non-null. The literal ids 21, 22 and 23 pair with the same literals in
     * getButtonName, so saving and reloading give back the same names.
     */
    private int getButtonId(String btnName) {
        if (btnName.equals(wifi)) {
            return MainWidgetProvider.BUTTON_WIFI;
        } else if (btnName.equals(bluetooth)) {
            return MainWidgetProvider.BUTTON_BLUETOOTH;
        } else if (btnName.equals(brightness)) {
            return MainWidgetProvider.BUTTON_BRIGHTNESS;
        } else if (btnName.equals(edge)) {
            return MainWidgetProvider.BUTTON_EDGE;
        } else if (btnName.equals(gps)) {
            return MainWidgetProvider.BUTTON_GPS;
        } else if (btnName.equals(gravity)) {
            return MainWidgetProvider.BUTTON_GRAVITY;
        } else if (btnName.equals(sync)) {
            return MainWidgetProvider.BUTTON_SYNC;
        } else if (btnName.equals(battery)) {
            return MainWidgetProvider.BUTTON_BATTERY;
        } else if (btnName.equals(screenTimeout)) {
            return MainWidgetProvider.BUTTON_SCREEN_TIMEOUT;
        } else if (btnName.equals(airplane)) {
            return MainWidgetProvider.BUTTON_AIRPLANE;
        } else if (btnName.equals(scanmedia)) {
            return MainWidgetProvider.BUTTON_SCANMEDIA;
        } else if (btnName.equals(vibrate)) {
            return MainWidgetProvider.BUTTON_VIBRATE;
        } else if (btnName.equals(unlock)) {
            return MainWidgetProvider.BUTTON_UNLOCK;
        } else if (btnName.equals(netSwitch)) {
            return MainWidgetProvider.BUTTON_NET_SWITCH;
        } else if (btnName.equals(reboot)) {
            return MainWidgetProvider.BUTTON_REBOOT;
        } else if (btnName.equals(flashlight)) {
            return MainWidgetProvider.BUTTON_FLASHLIGHT;
        } else if (btnName.equals(wimax)) {
            return MainWidgetProvider.BUTTON_WIMAX;
        } else if (btnName.equals(speaker)) {
            return MainWidgetProvider.BUTTON_SPEAKER;
        } else if (btnName.equals(autolock)) {
            return MainWidgetProvider.BUTTON_AUTOLOCK;
        } else if (btnName.equals(wifiap)) {
            return MainWidgetProvider.BUTTON_WIFIAP;
        } else if (btnName.equals(usbte)) {
            return 21;
        } else if (btnName.equals(mount)) {
            return MainWidgetProvider.BUTTON_MOUNT;
        } else if (btnName.equals(lockScreen)) {
            return 22;
        } else if (btnName.equals(wifiSleep)) {
            return 23;
        }

        return -1;
    }

    /**
     * The inverse of getButtonId. Switch labels must be compile-time constants, so the
     * MainWidgetProvider button fields used here are constants. An unknown id returns null, which
     * initData then stores as the slot's value.
     */
    private String getButtonName(int btnId) {
        String btnName = null;

        switch (btnId) {
            case MainWidgetProvider.BUTTON_WIFI:
                btnName = wifi;
                break;
            case MainWidgetProvider.BUTTON_EDGE:
                btnName = edge;
                break;
            case MainWidgetProvider.BUTTON_BLUETOOTH:
                btnName = bluetooth;
                break;
            case MainWidgetProvider.BUTTON_GPS:
                btnName = gps;
                break;
            case MainWidgetProvider.BUTTON_SYNC:
                btnName = sync;
                break;
            case MainWidgetProvider.BUTTON_GRAVITY:
                btnName = gravity;
                break;
            case MainWidgetProvider.BUTTON_BRIGHTNESS:
                btnName = brightness;
                break;
            case MainWidgetProvider.BUTTON_BATTERY:
                btnName = battery;
                break;
            case MainWidgetProvider.BUTTON_SCREEN_TIMEOUT:
                btnName = screenTimeout;
                break;
            case MainWidgetProvider.BUTTON_AIRPLANE:
                btnName = airplane;
                break;
            case MainWidgetProvider.BUTTON_SCANMEDIA:
                btnName = scanmedia;
                break;
            case MainWidgetProvider.BUTTON_VIBRATE:
                btnName = vibrate;
                break;
            case MainWidgetProvider.BUTTON_NET_SWITCH:
                btnName = netSwitch;
                break;
            case MainWidgetProvider.BUTTON_UNLOCK:
                btnName = unlock;
                break;
            case MainWidgetProvider.BUTTON_REBOOT:
                btnName = reboot;
                break;
            case MainWidgetProvider.BUTTON_FLASHLIGHT:
                btnName = flashlight;
                break;
            case MainWidgetProvider.BUTTON_WIMAX:
                btnName = wimax;
                break;
            case MainWidgetProvider.BUTTON_SPEAKER:
                btnName = speaker;
                break;
            case MainWidgetProvider.BUTTON_AUTOLOCK:
                btnName = autolock;
                break;
            case MainWidgetProvider.BUTTON_WIFIAP:
                btnName = wifiap;
                break;
            case MainWidgetProvider.BUTTON_MOUNT:
                btnName = mount;
                break;
            case 21:
                btnName = usbte;
                break;
            case 22:
                btnName = lockScreen;
                break;
            case 23:
                btnName = wifiSleep;
                break;
            default:
                return null;
        }

        return btnName;
    }

    /**
     * A name that matches none of the six cached layout names falls back to R.layout.widget.
     */
    public int getLayoutId(String layoutName) {
        if (layoutName.equals(layoutDefault)) {
            return R.layout.widget;
        } else if (layoutName.equals(layoutTrans)) {
            return R.layout.widget_trans;
        } else if (layoutName.equals(layoutWhite)) {
            return R.layout.widget_white;
        } else if (layoutName.equals(layoutWhiteTrans)) {
            return R.layout.widget_white_trans;
        } else if (layoutName.equals(layoutNoBack)) {
            return R.layout.widget_nobg;
        } else if (layoutName.equals(layoutCustom)) {
            return R.layout.widget_custom;
        }

        return R.layout.widget;
    }

    /**
     * The inverse of getLayoutId; an unknown resource id maps to layoutDefault, so a round trip
     * through both methods always yields one of the six names.
     */
    public String getLayoutName(int layoutId) {
        String layoutName = null;

        switch (layoutId) {
            case R.layout.widget:
                layoutName = layoutDefault;
                break;
            case R.layout.widget_trans:
                layoutName = layoutTrans;
                break;
            case R.layout.widget_white:
                layoutName = layoutWhite;
                break;
            case R.layout.widget_white_trans:
                layoutName = layoutWhiteTrans;
                break;
            case R.layout.widget_nobg:
                layoutName = layoutNoBack;
                break;
            case R.layout.widget_custom:
                layoutName = layoutCustom;
                break;
            default:
                layoutName = layoutDefault;
        }

        return layoutName;
    }
    
    /**
     * Returns the id passed to the last createAction call, or 0 before any call.
     */
    public int getWidgetId(){
    	return widgetId;
    }

    /**
     * A slot is shown by adding it to button_category and hidden by removing it; the enabled flag
     * is set alongside because getButtonIds and the count handler test isEnabled, not membership
     * in the category.
     */
    private void setListPreEnabled(ListPreference listPre, boolean enabled) {
        PreferenceCategory cate = (PreferenceCategory) findPreference("button_category");
        if (enabled) {
            cate.addPreference(listPre);
        } else {
            cate.removePreference(listPre);
        }

        listPre.setEnabled(enabled);
    }

    /**
     * Called at the end of setEntries to fill the count picker's choices.
     */
    protected abstract void setListPreNumEntries();

    /**
     * Called by saveBtnAction after the commit, with the id being configured.
     */
    protected abstract void updateWidget(int appWidgetId);

    /**
     * The result is parsed by initData and must be a non-empty comma-separated list of integer
     * ids, such as DEFAULT_BUTTON_IDS.
     */
    protected abstract String getLastBtnOrder();

}
