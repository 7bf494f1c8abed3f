/*
 * Lets the buyer pick a delivery mode, a pickup point or saved address, and a contact, then hands
 * the choice back to the calling screen through setResult. onCreate reads the cart JSON, the
 * delivery-option JSON, the postage thresholds and the flags from the Intent. initView then takes
 * one of two paths: loadYudingData when is_yuding is set, otherwise loadUserAddrListData, which
 * branches on shopType and may fetch the saved address list over HTTP. Each mode method sets
 * templateId (0 kuaidi, 1 zhengdian, 2 yuding, 3 jiaji, 5 ziti) and refills the shared string
 * lists behind the drop-down popups; a popup pick updates attrId, attrPosition, dist_position or
 * xiaoqu_position and the fee label. The save button uses shopType and templateId to return code
 * 200 with the checked list row, or 300 with typed contact and slot data; 400 is set when
 * loadUserAddrListData throws. Name, phone, detail address and ziti point are kept in SpUtils on
 * save and read back on the next visit.
 */
package com.galsavan.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.AddressListInfo;
import com.galsavan.cc.domain.LJGMInfoMore;
import com.galsavan.cc.domain.LJGMInfoMore.LocationPub;
import com.galsavan.cc.domain.LJGMInfoMore.MygoodsCart;
import com.galsavan.cc.domain.LJGMInfoMore.UserAddr;
import com.galsavan.cc.domain.MyListShops;
import com.galsavan.cc.domain.PeiSongType;
import com.galsavan.cc.domain.PeiSongType.ItemInfo;
import com.galsavan.cc.domain.ZitiAddressInfo;
import com.galsavan.cc.domain.ZitiAddressInfo.ZitiAddressListInfo;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.TelNumUtils;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectActivity extends Activity implements OnClickListener {
    /**
     * List of the user's saved addresses; it gets MyBaseCartItemAdapter only after a non-empty
     * address-list response arrives.
     */
    private ListView    lv_address_selecte;
    // 收货地址
    private List<UserAddr> userAddrList;
    /**
     * District entries from the same response as userAddrList; getView scans them by locationId to
     * find the name shown in each row.
     */
    private List<LocationPub> distLists;
    /**
     * Starts as the Intent extra "addressId" (0 when absent) and is overwritten by each row tap.
     */
    private int                    addressId; // 上一次选中的地址id
    /**
     * Row index of the checked address. onCreate sets -1 so no row matches before the first
     * response; it is returned as "selecteId" when templateId is 0.
     */
    private int                    selecteId; // 本次选中的地址id
    /**
     * Raw JSON body of the last successful address-list response, null until one arrives; it is
     * returned as "addrResult" next to selecteId, so the row index refers to this same list.
     */
    private String                  result_user_addr_list;
    /**
     * One parser shared by every JSON string this screen reads.
     */
    private Gson                    gson;
    private HttpUtils             httpUtils;
    private MyBaseCartItemAdapter   adapter;
    private RelativeLayout          rl_address_selecte_back, rl_shengxian_address;
    private Button                  bt_cancel, bt_save, bt_address_selecte_save, bt_edit;

    // add_address
    public RelativeLayout             rl_province;
    public RelativeLayout             rl_city;
    private RelativeLayout          rl_qu, rl_xiaoqu,rl_peisong;
    private EditText                et_address_selecte_name, et_address_selecte_telnum;
    private TextView                tv_address_selecte_name, tv_address_selecte_telnum, tv_title_selecte_address;
    private EditText                et_peisong, et_number_province, et_number_city, et_number_qu, et_number_xiaoqu,et_shengxian_address;
    private EditText                et_address_add_xiangxidizhi;
    private LinearLayout            ll_address_selecte_add_address;
    private LinearLayout            ll_address_more,ll_address_selecte1_edit, ll_address_selecte1_normal,ll_more;
    /**
     * Backing lists for the drop-down popups. The mode methods clear and refill them in place, and
     * show_Popwindow wraps the passed list in a new MyAdapter when its adapter argument is null,
     * so the next popup shows the current contents.
     */
    private List<String>            peisong_data, pro_data, city_data, qu_data ,xiaoqu_data ,zitiList_data;
    /**
     * Replaced by the first cart item's distList and addressList in yuding mode, then copied into
     * qu_data and xiaoqu_data.
     */
    private List<String> quList;
    private List<String> xiaoquList;
    private MyAdapter               peiAdapter ,xiaoAdapter ,quAdapter ,shengxianzitiAdapter;
    /**
     * One ListView built in onCreate and reused as the content of every drop-down popup; each
     * opening sets its adapter and its item listener anew.
     */
    private ListView                pei_list;
    /**
     * Confirmation popup shown when leaving during an edit; it is set to null after each dismiss
     * so the touch handler can test whether it is still open.
     */
    private PopupWindow             popupWindow1;
    /**
     * Last name, phone and detail address kept in SpUtils, read once in onCreate; they prefill the
     * screen and opreateEdit.
     */
    private String                  address, name, telnum;
    /**
     * position comes from the Intent and is passed back unchanged; attrPosition is the index of
     * the chosen slot or -1; dist_position and xiaoqu_position hold the last popup picks in the qu
     * and xiaoqu lists and stay 0 until a pick.
     */
    private int                     position,attrPosition ,dist_position ,xiaoqu_position;
    /**
     * Parsed from the "result_to_add" extra; its data supplies the fallback name and phone and, in
     * yuding mode, the cart item's lists and slots.
     */
    private LJGMInfoMore               ljgmInfoMore;
    /**
     * Raw "result_to_add" JSON, forwarded as "result2" when opening AddressAddActivity.
     */
    private String                  result;
    /**
     * Slots for yuding delivery from the first cart item; popup picks on et_peisong index into it
     * while is_yuding is true.
     */
    private List<LJGMInfoMore.AttrList> asptAttrList;
    /**
     * Id of the chosen slot, -1 when the mode offers none. For shopType 1 in a timed mode,
     * opreateSaveAddress runs only when neither attrId nor attrPosition is -1.
     */
    private int attrId ;
    /**
     * Order-total thresholds per mode: when price_sum is below the matching value the slot's fee
     * is shown, otherwise 0.00. processZiti compares with zhengdianPostage as well.
     */
    private int kuaidiPostage;
    private int zhengdianPostage;
    private int yudingPostage;
    private int jiajiPostage;
    /**
     * One JSON extra read two ways: as PeiSongType for shopType 1 and as ZitiAddressInfo in
     * processZiti.
     */
    private String peisong_type_data;
    /**
     * Order total from the "price_sum_tag" extra, compared with the postage thresholds above.
     */
    private double price_sum;
    private Button pslx_kuaidi , pslx_zhengdiansong , pslx_yudingsong , pslx_jiajisong ,pslx_ziti;
    /**
     * When true, initView calls loadYudingData instead of loadUserAddrListData, and peisong popup
     * picks read asptAttrList.
     */
    private boolean is_yuding ;
    /**
     * Cart date-and-blank text, a space and the first slot's targetTime; sent back only when
     * templateId is 2.
     */
    private String targetTime;
    /**
     * Chosen mode: 0 kuaidi, 1 zhengdian, 2 yuding, 3 jiaji, 5 ziti. It selects the save branch
     * and the slot list a peisong pick reads, and is returned as "templateId".
     */
    private int templateId;
    /**
     * Set only on the shopType 1 path; holds the kuaidi flag, the zhengdian and jiaji slot lists,
     * afShopGoods and areaList.
     */
    private PeiSongType.Data peiSongData;
    private TextView tv_fee,tv_choose_time;
    private LinearLayout ll_kuaidi;
    /**
     * Ziti points from processZiti; each becomes "shopName (shopAddr)" in zitiList_data.
     */
    private List<MyListShops.Shop> ztdshops;
    /**
     * From the Intent, default 1. Setup and save branch on it: 1 uses PeiSongType modes, 2 is ziti
     * only, 3 and 4 offer ziti and kuaidi, with the kuaidi button hidden for 3 when ziti is shown.
     */
    private int shopType;
    /**
     * Fee text from ZitiAddressInfo, returned as "user_shengxian_yunfei" when non-empty.
     */
    private String shengxianPeisongFee;
    /**
     * Set when AddressAddActivity returns 200 and not cleared by this class; it makes the shopType
     * 3 and 4 path open kuaidi instead of ziti.
     */
    private boolean isFromAddAddrList;
    /**
     * edit while the name and phone panel is open: back then asks for confirmation and both save
     * paths refuse with a toast.
     */
    private EDIT_STATE state = EDIT_STATE.no_edit;
    /**
     * Reads every Intent extra and saved value before initView, since initView and the mode
     * methods use these fields at once. Missing postage extras default to 0, shopType to 1,
     * price_sum to 0 and is_yuding to false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.address_choose);
        // 初始化对象
        httpUtils=new HttpUtils();
        gson = new Gson();
        selecteId = -1;
        templateId=0;
        shopType=getIntent().getIntExtra("shopType",1);
        result = getIntent().getStringExtra("result_to_add");
        peisong_type_data=getIntent().getStringExtra("peisong_type_data");
        is_yuding=getIntent().getBooleanExtra("is_yuding", false);
        kuaidiPostage=getIntent().getIntExtra("kuaidiPostage", 0);
        zhengdianPostage=getIntent().getIntExtra("zhengdianPostage", 0);
        yudingPostage=getIntent().getIntExtra("yudingPostage", 0);
        jiajiPostage=getIntent().getIntExtra("jiajiPostage", 0);
        price_sum=getIntent().getDoubleExtra("price_sum_tag",0);
        // Empty-string defaults let the later TextUtils.isEmpty checks treat a never-saved value
        // as absent.
        address = SpUtils.getString(this, "user_usual_addr", "");
        name = SpUtils.getString(this, "user_usual_name", "");
        telnum = SpUtils.getString(this, "user_usual_telnum", "");
        
        // 配送
        peisong_data = new ArrayList<String>();
        pro_data = new ArrayList<String>();
        city_data = new ArrayList<String>();
        qu_data = new ArrayList<String>();
        xiaoqu_data = new ArrayList<String>();
        zitiList_data = new ArrayList<String>();
        quList=new ArrayList<String>();
        xiaoquList=new ArrayList<String>();
        asptAttrList=new ArrayList<LJGMInfoMore.AttrList>();
        pei_list = new ListView(this);
        pei_list.setBackgroundColor(getResources().getColor(R.color.white));
        initView();
    }

    /**
     * Binds the views, parses the cart JSON and, only when its data is present, fills the name
     * area, runs the yuding or address-list setup and registers click listeners; without data it
     * shows a toast and returns with no listeners set.
     */
    private void initView() {
        pslx_kuaidi=(Button)findViewById(R.id.addr_pslx_kuaidi);
        pslx_zhengdiansong=(Button)findViewById(R.id.addr_pslx_zhengdiansong);
        pslx_yudingsong=(Button)findViewById(R.id.addr_pslx_yudingsong);
        pslx_jiajisong=(Button)findViewById(R.id.addr_pslx_jiajisong);
        pslx_ziti=(Button)findViewById(R.id.addr_pslx_ziti);
        bt_address_selecte_save=(Button)findViewById(R.id.bt_address_selecte_save);
        rl_address_selecte_back=(RelativeLayout)findViewById(R.id.rl_address_selecte_back);
        ll_address_selecte_add_address=(LinearLayout)findViewById(R.id.ll_address_selecte_add_address);
        lv_address_selecte = (ListView) findViewById(R.id.lv_address_selecte);
        ll_address_more=(LinearLayout)findViewById(R.id.ll_address_more);
        rl_shengxian_address=(RelativeLayout)findViewById(R.id.rl_shengxian_address);
        et_shengxian_address=(EditText)findViewById(R.id.et_shengxian_address);
        ll_address_selecte1_edit=(LinearLayout)findViewById(R.id.ll_address_selecte1_edit);
        et_address_selecte_name = (EditText) findViewById(R.id.et_address_selecte_name);
        et_address_selecte_telnum = (EditText) findViewById(R.id.et_address_selecte_telnum);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        ll_address_selecte1_normal = (LinearLayout) findViewById(R.id.ll_address_selecte1_normal);
        tv_address_selecte_name = (TextView) findViewById(R.id.tv_address_selecte_name);
        tv_address_selecte_telnum = (TextView) findViewById(R.id.tv_address_selecte_telnum);
        tv_title_selecte_address = (TextView) findViewById(R.id.tv_title_selecte_address);
        bt_edit = (Button) findViewById(R.id.bt_edit);
        
        rl_peisong = (RelativeLayout) findViewById(R.id.rl_peisong);
        rl_province = (RelativeLayout) findViewById(R.id.rl_province);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_qu = (RelativeLayout) findViewById(R.id.rl_qu);
        rl_xiaoqu = (RelativeLayout) findViewById(R.id.rl_xiaoqu);
        ll_kuaidi=(LinearLayout)findViewById(R.id.ll_kuaidi);
        ll_more=(LinearLayout)findViewById(R.id.ll_more);
        tv_fee=(TextView)findViewById(R.id.tv_fee);
        tv_choose_time=(TextView)findViewById(R.id.tv_choose_time);
        
        et_peisong = (EditText) findViewById(R.id.et_peisong);
        et_number_province = (EditText) findViewById(R.id.et_number_province);
        et_number_city = (EditText) findViewById(R.id.et_number_city);
        et_number_qu = (EditText) findViewById(R.id.et_number_qu);
        et_number_xiaoqu = (EditText) findViewById(R.id.et_number_xiaoqu);
        et_address_add_xiangxidizhi = (EditText) findViewById(R.id.et_address_add_xiangxidizhi);
        
        // addressId marks which saved address to check once the list arrives; position is carried
        // through to the result.
        addressId = getIntent().getIntExtra("addressId", 0);
        position = getIntent().getIntExtra("position", 0);
        // Province and city lists each hold one fixed entry, and their fields show it;
        // loadYudingData reads index 0 of both.
        pro_data.add("湖北省");
        et_number_province.setText("湖北省");
        city_data.add("武汉市");
        et_number_city.setText("武汉市");
        
        // data holds the cart's userAddr and mygoodsCartList; a null data stops all the setup
        // below.
        ljgmInfoMore = gson.fromJson(result, LJGMInfoMore.class);
        if(ljgmInfoMore.data==null){
            ToastUtils.showToast(AddressSelectActivity.this, "对不起，获取地址信息失败，请重试", Toast.LENGTH_SHORT);
        }else {
            // The saved detail address prefills the field with the cursor placed at its end.
            if (!TextUtils.isEmpty(address)) {
                et_address_add_xiangxidizhi.setText(address);
                et_address_add_xiangxidizhi.setSelection(address.length());
            }
            // Name and phone come from the saved values first, then from the cart's userAddr; with
            // neither, the screen opens in edit state so the user must type them.
            if (!TextUtils.isEmpty(name)) {
                tv_address_selecte_name.setText(name);
                if (!TextUtils.isEmpty(telnum)) {
                    tv_address_selecte_telnum.setText(telnum);
                }
            } else {
                if (ljgmInfoMore.data.userAddr != null) {
                    UserAddr userAddr = ljgmInfoMore.data.userAddr;
                    tv_address_selecte_name.setText(userAddr.addresseeName);
                    tv_address_selecte_telnum.setText(userAddr.cellphone);
                } else {
                    // Edit state here makes back ask for confirmation and blocks saving until name
                    // and phone are confirmed with bt_save.
                    state = EDIT_STATE.edit;
                    ll_address_selecte1_edit.setVisibility(View.VISIBLE);
                    ll_address_selecte1_normal.setVisibility(View.GONE);
                }
            }
            
            // is_yuding decides the setup path; shopType is only consulted on the other path,
            // though the save button still branches on it.
            if(is_yuding){
                loadYudingData();
            }else {
                loadUserAddrListData();
            }
            // Listeners are registered only after the cart data check passes.
            pslx_kuaidi.setOnClickListener(this);
            pslx_zhengdiansong.setOnClickListener(this);
            pslx_jiajisong.setOnClickListener(this);
            pslx_ziti.setOnClickListener(this);
            et_peisong.setOnClickListener(this);
            et_number_province.setOnClickListener(this);
            et_number_city.setOnClickListener(this);
            et_number_qu.setOnClickListener(this);
            et_number_xiaoqu.setOnClickListener(this);
            et_shengxian_address.setOnClickListener(this);
            bt_edit.setOnClickListener(this);
            bt_save.setOnClickListener(this);
            bt_cancel.setOnClickListener(this);
            rl_shengxian_address.setOnClickListener(this);
            rl_address_selecte_back.setOnClickListener(this);
            bt_address_selecte_save.setOnClickListener(this);
            ll_address_selecte_add_address.setOnClickListener(this);
        }
        
    }
    
    /**
     * Yuding setup: only the yudingsong button is shown and selected, templateId becomes 2, and
     * the first cart item supplies the qu and xiaoqu lists and the slots. With no cart items only
     * the buttons and templateId change.
     */
    private void loadYudingData() {
        ll_more.setVisibility(View.VISIBLE);
        ll_kuaidi.setVisibility(View.GONE);
        pslx_kuaidi.setVisibility(View.GONE);
        pslx_zhengdiansong.setVisibility(View.GONE);
        pslx_yudingsong.setVisibility(View.VISIBLE);
        pslx_jiajisong.setVisibility(View.GONE);
        pslx_yudingsong.setSelected(true);
        templateId=2;
        // Only the first cart item is read.
        if(ljgmInfoMore.data.mygoodsCartList!=null&&ljgmInfoMore.data.mygoodsCartList.size()!=0){
            MygoodsCart mygoodsCart = ljgmInfoMore.data.mygoodsCartList.get(0);
            if(mygoodsCart.distList!=null){
                quList=mygoodsCart.distList;
            }
            if(mygoodsCart.addressList!=null){
                xiaoquList=mygoodsCart.addressList;
            }
            
            if(mygoodsCart.asptAttrList!=null){
                asptAttrList=mygoodsCart.asptAttrList;
                rl_peisong.setVisibility(View.GONE);
                // Example: targetDateAndBlank "D" and first targetTime "T" give targetTime "D T",
                // shown as the delivery time and later returned.
                targetTime=mygoodsCart.targetDateAndBlank+" "+asptAttrList.get(0).targetTime;
                tv_choose_time.setText("配送时间："+targetTime);
                // Example: price_sum 30 with yudingPostage 50 shows the first slot's fee;
                // price_sum 50 or more shows 0.00.
                if(price_sum<yudingPostage){
                    tv_fee.setText("配送费：￥"+asptAttrList.get(0).fee);
                }else{
                    tv_fee.setText("配送费：￥0.00");
                }
            }else{
                // Without slots asptAttrList keeps its earlier value, the empty list from
                // onCreate, so attrId and attrPosition become -1 below.
                rl_peisong.setVisibility(View.GONE);
                tv_fee.setText("对不起，已超过预定截止时间");
                tv_fee.setTextColor(getResources().getColor(R.color.red));
            }
            
            // add(i, …) on an empty list appends in order, so qu_data and xiaoqu_data mirror
            // quList and xiaoquList.
            for (int i = 0; i < quList.size(); i++) {
                qu_data.add(i, quList.get(i));
            }
            for (int i = 0; i < xiaoquList.size(); i++) {
                xiaoqu_data.add(i, xiaoquList.get(i));
            }
            // attrId and attrPosition start on the first slot, or -1 with no slots, which makes a
            // shopType 1 save close without calling opreateSaveAddress.
            if(asptAttrList.size()!=0){
                attrPosition=0;
                attrId=asptAttrList.get(0).attrId;
            }else{
                attrPosition=-1;
                attrId=-1;
            }
            if(peisong_data.size()!=0){
                et_peisong.setText(peisong_data.get(0));
            }
            
            // Each field shows the first entry of its list; an empty qu or xiaoqu list leaves its
            // field as it is.
            et_number_province.setText(pro_data.get(0));
            et_number_city.setText(city_data.get(0));
            if(qu_data.size()!=0){
                et_number_qu.setText(qu_data.get(0));
            }
            if(xiaoqu_data.size()!=0){
                et_number_xiaoqu.setText(xiaoqu_data.get(0));
            }
                
        }
    }

    /**
     * Sets up the modes by shopType and may fetch the address list. It runs from initView and
     * again from onActivityResult; any exception, such as unparsable delivery JSON, sets result
     * 400 and closes the screen.
     */
    private void loadUserAddrListData() {
        try{
            // shopType 2: ziti only, templateId 5, the detail address field is swapped for the
            // ziti point row, and processZiti fills its list.
            if(shopType==2){
                templateId=5;
                pslx_zhengdiansong.setVisibility(View.GONE);
                pslx_yudingsong.setVisibility(View.GONE);
                pslx_jiajisong.setVisibility(View.GONE);
                pslx_kuaidi.setVisibility(View.GONE);
                pslx_ziti.setSelected(true);
                pslx_ziti.setVisibility(View.VISIBLE);
                ll_more.setVisibility(View.VISIBLE);
                ll_address_more.setVisibility(View.GONE);
                et_address_add_xiangxidizhi.setVisibility(View.GONE);
                rl_shengxian_address.setVisibility(View.VISIBLE);
                tv_title_selecte_address.setText("请选择您的自提点");
                tv_choose_time.setText("您的自提点时间为：（此时间至店铺打烊）");
                processZiti();
            }else if(shopType==1){
                // shopType 1 picks the first offered mode in order: kuaidi when its flag is 1,
                // else zhengdian when present, else jiaji. Example: kuaidi 0, zhengdian null and
                // jiaji present run show_Jiaji, giving templateId 3. Each mode's button is visible
                // only when that mode is offered.
                PeiSongType peiSongType = gson.fromJson(peisong_type_data, PeiSongType.class);
                peiSongData = peiSongType.data;
                if(peiSongData.kuaidi==1){
                    pslx_kuaidi.setSelected(true);
                    templateId=0;
                    pslx_kuaidi.setVisibility(View.VISIBLE);
                    ll_kuaidi.setVisibility(View.VISIBLE);
                    ll_more.setVisibility(View.GONE);
                }else{
                    pslx_kuaidi.setVisibility(View.GONE);
                    ll_kuaidi.setVisibility(View.GONE);
                }
                // zhengdian is shown whenever present but selected only when the kuaidi flag is 0.
                if(peiSongData.zhengdian!=null){
                    pslx_zhengdiansong.setVisibility(View.VISIBLE);
                    if(peiSongData.kuaidi==0){
                        show_Zhengdian();
                    }
                }else{
                    pslx_zhengdiansong.setVisibility(View.GONE);
                }
                // jiaji is selected only when the kuaidi flag is 0 and zhengdian is absent.
                if(peiSongData.jiaji!=null){
                    pslx_jiajisong.setVisibility(View.VISIBLE);
                    if(peiSongData.kuaidi==0&&peiSongData.zhengdian==null){
                        show_Jiaji();
                    }
                }else{
                    pslx_jiajisong.setVisibility(View.GONE);
                }
                // The address list is fetched only when templateId is 0 here, which covers kuaidi
                // being selected and, on the first run with no mode offered, the initial 0 from
                // onCreate.
                if(templateId==0){
                    loadUserAddrList();
                }
            } else if(shopType==3||shopType==4){
                // shopType 3 and 4 always fetch the list; after a return from AddressAddActivity
                // kuaidi is selected, otherwise ziti with the same layout swap as shopType 2.
                loadUserAddrList();
                if(isFromAddAddrList){
                    showKuaidi();
                }else{
                    showZiti();
                    ll_address_more.setVisibility(View.GONE);
                    et_address_add_xiangxidizhi.setVisibility(View.GONE);
                    rl_shengxian_address.setVisibility(View.VISIBLE);
                    tv_title_selecte_address.setText("请选择您的自提点");
                    tv_choose_time.setText("您的自提点时间为：（此时间至店铺打烊）");
                    processZiti();
                }
            }
        } catch (Exception e) {
            // Code 400 is set before finish so the caller receives it instead of a normal result.
            setResult(400);
            finish();
            e.printStackTrace();
        }
        
    }
    
    /**
     * Selects ziti: templateId 5, the timed mode buttons hidden, and the kuaidi button hidden for
     * shopType 3 but made visible for any other shopType.
     */
    private void showZiti() {
        templateId=5;
        pslx_zhengdiansong.setVisibility(View.GONE);
        pslx_yudingsong.setVisibility(View.GONE);
        pslx_jiajisong.setVisibility(View.GONE);
        if(shopType==3){
            pslx_kuaidi.setVisibility(View.GONE);
        }else{
            pslx_kuaidi.setVisibility(View.VISIBLE);
        }
        pslx_ziti.setSelected(true);
        pslx_kuaidi.setSelected(false);
        pslx_ziti.setVisibility(View.VISIBLE);
        ll_more.setVisibility(View.VISIBLE);
        ll_kuaidi.setVisibility(View.GONE);
    }

    /**
     * POSTs to the address-list endpoint with the shared cookie store, so the request carries the
     * session cookies. A success stores the raw body and parses it; a failure changes nothing,
     * leaving any earlier list in place.
     */
    private void loadUserAddrList() {
        String url = "https://app.shop.example/user/useraddlist";
        httpUtils.configCookieStore(MyCookieStore.cookieStore);        httpUtils.send(HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                MyLog.i("MainActivity", response.result);
                result_user_addr_list=response.result;
                processUserAddrListResult();
            }

        });
    }

    /**
     * Parses peisong_type_data as ZitiAddressInfo. The time goes to the front of peisong_data and
     * into et_peisong, the fee is compared with zhengdianPostage, and the ziti list is built with
     * the saved point first.
     */
    private void processZiti() {
        ZitiAddressInfo zitiAddressInfo = gson.fromJson(peisong_type_data, ZitiAddressInfo.class);
        if(zitiAddressInfo.data!=null){
            ZitiAddressListInfo addressListInfo = zitiAddressInfo.data;
            // An empty time leaves peisong_data and et_peisong untouched.
            if(!TextUtils.isEmpty(addressListInfo.peisongTime)){
                et_peisong.setText(addressListInfo.peisongTime);
                peisong_data.add(0, addressListInfo.peisongTime);
            }
            if(!TextUtils.isEmpty(addressListInfo.peisongFee)){
                shengxianPeisongFee=addressListInfo.peisongFee;
                if(price_sum<zhengdianPostage){
                    tv_fee.setText("配送费：￥"+shengxianPeisongFee);
                }else{
                    tv_fee.setText("配送费：￥0.00");
                }
            }
            if(addressListInfo.ztdshops!=null&&addressListInfo.ztdshops.size()>0){
                ztdshops = addressListInfo.ztdshops;
                // Example: saved point "A" and shops X and Y give ["A", "X (addrX)", "Y (addrY)"],
                // and the field shows "A"; without a saved point the field shows the first shop.
                String ziti_addr = SpUtils.getString(this, "user_usual_shengxian_address", "");
                if(!TextUtils.isEmpty(ziti_addr)){
                    zitiList_data.add(0, ziti_addr);
                    for (int i = 0; i < ztdshops.size(); i++) {
                        zitiList_data.add(i+1, ztdshops.get(i).shopName+" ("+ztdshops.get(i).shopAddr+")");
                    }
                }else{
                    for (int i = 0; i < ztdshops.size(); i++) {
                        zitiList_data.add(i, ztdshops.get(i).shopName+" ("+ztdshops.get(i).shopAddr+")");
                    }
                }
               
                et_shengxian_address.setText(zitiList_data.get(0));
            }else{
                // With no points a toast appears and the ziti list and field stay as they were.
                ToastUtils.showToast(AddressSelectActivity.this, "对不起，暂无支持此店铺的自提点", Toast.LENGTH_SHORT);
            }
        }else{
            ToastUtils.showToast(AddressSelectActivity.this, "对不起，获取自提点信息失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Each response sets selecteId to the row whose userAddressId equals addressId, or to 0, and
     * replaces userAddrList and distLists. The adapter is created once and only notified
     * afterwards, since it reads these fields directly.
     */
    private void processUserAddrListResult(){
        AddressListInfo listInfo = gson.fromJson(result_user_addr_list, AddressListInfo.class);
        if(listInfo.data!=null){
            // 0 is the default, so the first row is checked when no row carries addressId.
            selecteId=0;
            userAddrList = listInfo.data.linkedList;
            distLists = listInfo.data.distLists;
            // An empty list leaves the adapter and the row listener as they were.
            if (userAddrList.size() != 0) {
                // If several rows share addressId, the last one is checked.
                for (int i = 0; i < userAddrList.size(); i++) {
                    if (userAddrList.get(i).userAddressId == addressId) {
                        selecteId = i;
                    }
                }
                if (adapter == null) {
                    adapter = new MyBaseCartItemAdapter();
                    lv_address_selecte.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A tap stores the row's userAddressId in addressId and its position in selecteId.
                // The listener is set only when the list is non-empty.
                lv_address_selecte.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        addressId = userAddrList.get(position).userAddressId;
                        adapter.notifyDataSetChanged();
                        selecteId=position;
                    }
                });
            }
        }
    }
    
    /**
     * Dispatches every registered click by view id; the save case branches on shopType and
     * templateId.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_cancel:
            opreateCancelEdit();
            break;
        case R.id.rl_address_selecte_back:
           // During an edit, back opens a full-screen confirmation popup: OK finishes the screen,
           // while Cancel or a touch on the popup's own view dismisses it.
           if(state==EDIT_STATE.edit){
               View popwindowView1 = View.inflate(getApplicationContext(), R.layout.mydialog, null);
               popupWindow1 = new PopupWindow(popwindowView1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
               popupWindow1.setBackgroundDrawable(null);
               popupWindow1.showAtLocation(v, Gravity.CENTER, 0, 0);
               
               TextView tv_msg = (TextView) popwindowView1.findViewById(R.id.tv_msg);
               tv_msg.setText("确定退出此次编辑？");
               Button bt_ok=(Button) popwindowView1.findViewById(R.id.bt_ok);
               bt_ok.setText("确定");
               bt_ok.setOnClickListener(new OnClickListener() {
                   
                   @Override
                   public void onClick(View v) {
                       finish();
                       popupWindow1.dismiss();
                       popupWindow1 = null;
                   }
               });
               popwindowView1.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow1.dismiss();
                    popupWindow1 = null;
                }

              });
              // Dismisses only when the popup is still showing; returning false leaves the touch
              // unconsumed.
              popwindowView1.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(popupWindow1!=null && popupWindow1.isShowing()){
                           popupWindow1.dismiss();
                           popupWindow1 = null;
                       }
                    return false;
                }
              });
               
           }else{
               finish();
           }
            break;
        // templateId is added first because every result carries it. shopType 2 and ziti saves go
        // through processShengxianAddress; kuaidi returns 200 with selecteId, position and the raw
        // list JSON.
        case R.id.bt_address_selecte_save:
            Intent intent = new Intent();
            intent.putExtra("templateId", templateId);
            MyLog.i("AddressSelectActivity", "attrId:"+attrId);
            MyLog.i("AddressSelectActivity", "attrPosition:"+attrPosition);
            if(shopType==2){
                processShengxianAddress(intent);
                break;
            }else if(shopType==1){
                if(templateId==-1){
                    ToastUtils.showToast(this, "请选择配送方式", Toast.LENGTH_SHORT);
                }else if(templateId==0){
                    intent.putExtra("selecteId", selecteId);
                    intent.putExtra("position", position);
                    intent.putExtra("addrResult", result_user_addr_list);
                    setResult(200, intent);
                    finish();
                } else{
                    // A shopType 1 timed mode needs a slot; without one the screen closes with no
                    // result set.
                    if(attrId!=-1&&attrPosition!=-1){
                        opreateSaveAddress();
                    }else{
                        finish();
                    }
                }
            }else if(shopType==3||shopType==4){
               // shopType 3 and 4 handle only kuaidi (code 200) and ziti; any other templateId
               // does nothing on save.
               if(templateId==0){
                   intent.putExtra("selecteId", selecteId);
                   intent.putExtra("position", position);
                   intent.putExtra("addrResult", result_user_addr_list);
                   setResult(200, intent);
                   finish();
               }else if(templateId==5){
                    processShengxianAddress(intent);
                }
           }
            
            break;
        case R.id.et_number_qu: show_Popwindow(quAdapter, rl_qu, et_number_qu, qu_data);  break;
        case R.id.addr_pslx_ziti:showZiti();break;
        case R.id.addr_pslx_kuaidi://快递
            showKuaidi();
            break;
        case R.id.addr_pslx_zhengdiansong://整点送
            show_Zhengdian();
            break;
        case R.id.addr_pslx_jiajisong:show_Jiaji(); break;
        case R.id.et_peisong:show_Popwindow(peiAdapter, rl_peisong, et_peisong, peisong_data);break;
        case R.id.et_number_xiaoqu:show_Popwindow(xiaoAdapter, rl_xiaoqu, et_number_xiaoqu, xiaoqu_data);break;
        case R.id.rl_shengxian_address:
        // The ziti row and its field open the same popup.
        case R.id.et_shengxian_address:show_Popwindow(shengxianzitiAdapter, rl_shengxian_address, et_shengxian_address, zitiList_data);break;
        case R.id.bt_save: opreateSaveEdit(); break;// 保存功能
        case R.id.bt_edit: opreateEdit();//编辑功能
            break;
        // Opens AddressAddActivity with the raw cart JSON; a 200 result from it triggers a fresh
        // setup in onActivityResult.
        case R.id.ll_address_selecte_add_address:
            Intent intent2 = new Intent(this, AddressAddActivity.class); // 从地址列表跳到地址添加
            intent2.putExtra("result2", result);
            startActivityForResult(intent2,101);
            break;
        }

    }

    /**
     * Selects kuaidi: templateId 0, the slot area hidden and the kuaidi area shown. It does not
     * fetch the address list itself.
     */
    private void showKuaidi() {
        pslx_kuaidi.setSelected(true);
        pslx_ziti.setSelected(false);
        pslx_zhengdiansong.setSelected(false);
        pslx_jiajisong.setSelected(false);
        ll_more.setVisibility(View.GONE);
        ll_kuaidi.setVisibility(View.VISIBLE);
        templateId=0;
    }
    
    /**
     * Ziti save. Checks run in order name, phone present, phone format, each failing with a toast;
     * the name is stored in SpUtils before the phone is checked. On success code 300 carries name,
     * phone, time and, when known, the fee; the ziti point text is stored in SpUtils but not put
     * in the Intent.
     */
    private void processShengxianAddress(Intent intent) {
        if(state==EDIT_STATE.edit){
            ToastUtils.showToast(getApplicationContext(), "请确认编辑完成后提交", Toast.LENGTH_SHORT);
        }else{
            String customerName = tv_address_selecte_name.getText().toString().trim();
            String customerPhone = tv_address_selecte_telnum.getText().toString().trim();
            if(!TextUtils.isEmpty(customerName)){
                intent.putExtra("customerName", customerName);
                SpUtils.putString(this, "user_usual_name", customerName);
                if(!TextUtils.isEmpty(customerPhone)){
                    if(!TelNumUtils.isMobileNO(customerPhone)){
                        ToastUtils.showToast(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT);
                    }else{
                        intent.putExtra("customerPhone", customerPhone);
                        SpUtils.putString(this, "user_usual_telnum", customerPhone);
                        // Time and point text are read from their fields only after the contact
                        // checks pass.
                        String time = et_peisong.getText().toString().trim();;
                        String address = et_shengxian_address.getText().toString().trim();;
                        if(!TextUtils.isEmpty(shengxianPeisongFee)){
                            intent.putExtra("user_shengxian_yunfei", shengxianPeisongFee);
                        }
                        intent.putExtra("user_shengxian_time", time);
                        SpUtils.putString(this, "user_usual_shengxian_address", address);
                        setResult(300, intent);
                        finish();
                    }
                }else{
                    ToastUtils.showToast(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT);
                }
            }else{
                ToastUtils.showToast(getApplicationContext(), "收货人不能为空", Toast.LENGTH_SHORT);
            }
        }
        
    }


    /**
     * Opens jiaji mode. It rebuilds the peisong, qu and xiaoqu lists from peiSongData, and qu gets
     * the single entry afShopGoods.locationName. attrId and attrPosition follow the first slot, or
     * are -1 without a slot list. Any exception, such as a null afShopGoods or an empty slot list,
     * disables the detail address field.
     */
    private void show_Jiaji() {
        templateId=3;
        try {
            // Without peiSongData only templateId changes to 3; the buttons and lists stay as they
            // were.
            if (peiSongData != null) {
                pslx_kuaidi.setSelected(false);
                pslx_zhengdiansong.setSelected(false);
                pslx_jiajisong.setSelected(true);
                ll_more.setVisibility(View.VISIBLE);
                ll_kuaidi.setVisibility(View.GONE);
                
                // The lists are shared with the popups, so they are cleared in place rather than
                // replaced.
                if(peisong_data.size()!=0){
                    peisong_data.clear();
                }
                if(qu_data.size()!=0){
                    qu_data.clear();
                }
                if(xiaoqu_data.size()!=0){
                    xiaoqu_data.clear();
                }
                if(peiSongData.jiajiAttrList!=null){
                    List<ItemInfo> jiajiAttrList = peiSongData.jiajiAttrList;
                    // Slot targetTimes fill peisong_data in order, so a later popup position
                    // indexes jiajiAttrList directly.
                    for (int i = 0; i < jiajiAttrList.size(); i++) {
                        peisong_data.add(i, jiajiAttrList.get(i).targetTime);
                    }
                    et_peisong.setText(peisong_data.get(0));
                    // Example: price_sum 20 with jiajiPostage 30 shows the first slot's fee; 30 or
                    // more shows 0.00.
                    if(price_sum<jiajiPostage){
                        tv_fee.setText("配送费：￥"+jiajiAttrList.get(0).fee);
                    }else{
                        tv_fee.setText("配送费：￥0.00");
                    }
                    attrId = jiajiAttrList.get(0).attrId;
                    attrPosition = 0;
                }else{
                    attrId = -1;
                    attrPosition = -1;
                    rl_peisong.setVisibility(View.GONE);
                    tv_fee.setText("对不起,当前时间段不支持此配送模式");
                    tv_fee.setTextColor(Color.RED);
                }
                // The qu list holds a single entry, the shop's locationName, so in this mode
                // dist_position can only become 0.
                qu_data.add(peiSongData.afShopGoods.locationName);
                et_number_qu.setText(peiSongData.afShopGoods.locationName);
                
                // areaList feeds the xiaoqu list and enables the detail address field; without it
                // the field is disabled.
                if(peiSongData.areaList!=null){
                    et_address_add_xiangxidizhi.setEnabled(true);
                    List<PeiSongType.AreaInfo> areaList = peiSongData.areaList;
                    for (int i = 0; i < areaList.size(); i++) {
                        xiaoqu_data.add(i, areaList.get(i).address);
                    }
                    et_number_xiaoqu.setText(xiaoqu_data.get(0));
                }else{
                    et_address_add_xiangxidizhi.setEnabled(false);
                    ToastUtils.showToast(this, "对不起，本店暂不支持配送小区", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            et_address_add_xiangxidizhi.setEnabled(false);
            ToastUtils.showToast(this, "对不起，本店暂不支持配送小区", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    /**
     * Zhengdian mode, templateId 1: the same steps as show_Jiaji but with zhengdianAttrList and
     * zhengdianPostage. Example: price_sum 20 with zhengdianPostage 30 shows the first slot's fee,
     * and exceptions end in the same toast with the detail field disabled.
     */
    private void show_Zhengdian() {
        templateId=1;
        try {
            if (peisong_data != null) {
                pslx_kuaidi.setSelected(false);
                pslx_zhengdiansong.setSelected(true);
                pslx_jiajisong.setSelected(false);
                ll_more.setVisibility(View.VISIBLE);
                ll_kuaidi.setVisibility(View.GONE);
                
                if(peisong_data.size()!=0){
                    peisong_data.clear();
                }
                if(qu_data.size()!=0){
                    qu_data.clear();
                }
                if(xiaoqu_data.size()!=0){
                    xiaoqu_data.clear();
                }
                // Slot targetTimes fill peisong_data in order, so a popup position indexes
                // zhengdianAttrList directly.
                if(peiSongData.zhengdianAttrList!=null){
                    List<ItemInfo> zhengdianAttrList = peiSongData.zhengdianAttrList;
                    for (int i = 0; i < zhengdianAttrList.size(); i++) {
                        peisong_data.add(i, zhengdianAttrList.get(i).targetTime);
                    }
                    et_peisong.setText(peisong_data.get(0));
                    if(price_sum<zhengdianPostage){
                        tv_fee.setText("配送费：￥"+zhengdianAttrList.get(0).fee);
                    }else{
                        tv_fee.setText("配送费：￥0.00");
                    }
                    attrId = zhengdianAttrList.get(0).attrId;
                    attrPosition = 0;
                }else{
                    attrId = -1;
                    attrPosition = -1;
                    rl_peisong.setVisibility(View.GONE);
                    tv_fee.setText("对不起,当前时间段不支持此配送模式");
                    tv_fee.setTextColor(Color.RED);
                }
                
                qu_data.add(peiSongData.afShopGoods.locationName);
                et_number_qu.setText(peiSongData.afShopGoods.locationName);
                
                if(peiSongData.areaList!=null){
                    et_address_add_xiangxidizhi.setEnabled(true);
                    List<PeiSongType.AreaInfo> areaList = peiSongData.areaList;
                    for (int i = 0; i < areaList.size(); i++) {
                        xiaoqu_data.add(i, areaList.get(i).address);
                    }
                    et_number_xiaoqu.setText(xiaoqu_data.get(0));
                }else{
                    et_address_add_xiangxidizhi.setEnabled(false);
                    ToastUtils.showToast(this, "对不起，本店暂不支持配送小区", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            et_address_add_xiangxidizhi.setEnabled(false);
            ToastUtils.showToast(this, "对不起，本店暂不支持配送小区", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }
    
    /**
     * Only code 200 is handled, whatever the request code: the flag is set and the whole setup
     * runs again, refetching the list for shopType 3 and 4 and for shopType 1 when templateId ends
     * up 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==200){
            isFromAddAddrList=true;
            loadUserAddrListData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存操作
     */
    private void opreateSaveEdit() {
        state = EDIT_STATE.no_edit;
        String name = et_address_selecte_name.getText().toString().trim();
        String phoneNum = et_address_selecte_telnum.getText().toString().trim();
        // Validation order: name, phone present, phone format; a bad phone also clears its field.
        // On success the values go to the display TextViews, which every save path reads, and the
        // edit panel closes.
        if(TextUtils.isEmpty(name)){
            ToastUtils.showToast(getApplicationContext(), "收货人不能为空", Toast.LENGTH_SHORT);
        }else if(TextUtils.isEmpty(phoneNum)){
            ToastUtils.showToast(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT);
        }else if (!TelNumUtils.isMobileNO(phoneNum)){
            ToastUtils.showToast(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT);
            et_address_selecte_telnum.setText("");
        }else{
            tv_address_selecte_name.setText(name);
            tv_address_selecte_telnum.setText(phoneNum);
            ll_address_selecte1_edit.setVisibility(View.GONE);
            ll_address_selecte1_normal.setVisibility(View.VISIBLE);
        }
      
    }

    /**
     * 取消操作
     */
    private void opreateCancelEdit() {
        // Clears the edit fields and returns to the display panel only when both the displayed
        // name and phone are non-empty.
        state = EDIT_STATE.no_edit;
        et_address_selecte_name.setText("");
        et_address_selecte_telnum.setText("");
        String name=tv_address_selecte_name.getText().toString().trim();
        String tel=tv_address_selecte_telnum.getText().toString().trim();
        // Example: display name "A" with an empty phone keeps the edit panel visible.
        if(TextUtils.isEmpty(name)||TextUtils.isEmpty(tel)){
        }else{
            tv_address_selecte_name.setText(name);
            tv_address_selecte_telnum.setText(tel);
            ll_address_selecte1_edit.setVisibility(View.GONE);
            ll_address_selecte1_normal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 编辑操作
     */
    private void opreateEdit() {
        // Opens the edit panel prefilled. name and telnum are the values read in onCreate, since
        // opreateSaveEdit writes only the display TextViews; without a saved name the cart's
        // userAddr is used, and an exception there leaves the fields as they were.
        state = EDIT_STATE.edit;
        ll_address_selecte1_edit.setVisibility(View.VISIBLE);
        ll_address_selecte1_normal.setVisibility(View.GONE);
        try {
            if(!TextUtils.isEmpty(name)){
                et_address_selecte_name.setText(name);
                if(!TextUtils.isEmpty(telnum)){
                    et_address_selecte_telnum.setText(telnum);
                }
            }else{
                UserAddr userAddr = ljgmInfoMore.data.userAddr;
                et_address_selecte_name.setText(userAddr.addresseeName);
                et_address_selecte_telnum.setText(userAddr.cellphone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * edit and no_edit track whether the name and phone panel is open.
     */
    private enum EDIT_STATE {
        edit,no_edit
    }

    /**
     * Shows the shared pei_list as a drop-down under the anchor view, as wide as the anchor,
     * listing the passed strings. A pick writes the string into the field; for et_peisong it also
     * sets the fee text, attrId and attrPosition from the current mode's slot list, and for qu or
     * xiaoqu it stores the index. Exceptions are caught and printed.
     */
    private void show_Popwindow(final MyAdapter pro_adpter,final View rl_province ,final EditText et_pro,final List<String> pro_data) {
        try {
            // A null adapter argument gets a fresh MyAdapter over the passed list; otherwise the
            // given adapter is notified.
            if (pro_adpter == null) {
                MyAdapter pro_adpter1 = new MyAdapter(pro_data);
                pei_list.setAdapter(pro_adpter1);
            } else {
                pro_adpter.notifyDataSetChanged();
            }
            // 参数一：宽，参数二：高
            final PopupWindow pw = new PopupWindow(pei_list, rl_province.getWidth(), LayoutParams.WRAP_CONTENT, true);
            pw.setBackgroundDrawable(new BitmapDrawable()); // 加这一句才能结合PopupWindow显示出来。
            pw.setFocusable(true);
            pw.showAsDropDown(rl_province);

            // The listener is replaced on each opening so it captures this popup, field and list.
            pei_list.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    et_pro.setText(pro_data.get(position));
                    // Example: in zhengdian mode, picking position 2 with price_sum 20 below
                    // zhengdianPostage 30 shows the third slot's fee and takes its attrId. In
                    // kuaidi or ziti mode only the text changes.
                    if(et_pro.getId()==R.id.et_peisong){
                        if(is_yuding){
                            if(price_sum<yudingPostage){
                                tv_fee.setText("配送费：￥"+asptAttrList.get(position).fee);
                            }else{
                                tv_fee.setText("配送费：￥0.00");
                            }
                            attrId=asptAttrList.get(position).attrId;
                            attrPosition=position;
                        }else{
                            if(templateId==1){
                                if(price_sum<zhengdianPostage){
                                    tv_fee.setText("配送费：￥"+peiSongData.zhengdianAttrList.get(position).fee);
                                }else{
                                    tv_fee.setText("配送费：￥0.00");
                                }
                                attrId=peiSongData.zhengdianAttrList.get(position).attrId;
                                attrPosition=position;
                            }else if(templateId==3){
                                if(price_sum<jiajiPostage){
                                    tv_fee.setText("配送费：￥"+peiSongData.jiajiAttrList.get(position).fee);
                                }else{
                                    tv_fee.setText("配送费：￥0.00");
                                }
                                attrId=peiSongData.jiajiAttrList.get(position).attrId;
                                attrPosition=position;
                            }
                        }
                    }
                    // Only qu and xiaoqu picks record an index; other fields change only their
                    // text.
                    if(et_pro.getId()==R.id.et_number_qu){
                        dist_position=position;
                    }
                    if(et_pro.getId()==R.id.et_number_xiaoqu){
                        xiaoqu_position=position;
                    }
                    MyLog.i("AddressSelectActivity", "attrId:"+attrId);
                    pw.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存地址
     */
    private void opreateSaveAddress() {
        // Save for timed delivery, blocked while editing. The Intent names OrderQueren_Activity
        // but is only passed to setResult with code 300, not started. Checks run address, name,
        // phone present, phone format, and each value is stored in SpUtils as soon as it passes.
        if(state==EDIT_STATE.edit){
            ToastUtils.showToast(getApplicationContext(), "请确认编辑完成后提交", Toast.LENGTH_SHORT);
        }else{
            Intent intent = new Intent(this,OrderQueren_Activity.class);
            intent.putExtra("templateId", templateId);
            intent.putExtra("attrId", attrId);
            intent.putExtra("attrPosition", attrPosition);
            intent.putExtra("distPosition", dist_position);
            intent.putExtra("xiaoqu_position", xiaoqu_position);
            
            // Name and phone come from the display TextViews, so a value typed in the edit panel
            // counts only after opreateSaveEdit copies it.
            String customerAddress = et_address_add_xiangxidizhi.getText().toString().trim();
            String customerName = tv_address_selecte_name.getText().toString().trim();
            String customerPhone = tv_address_selecte_telnum.getText().toString().trim();
            if(!TextUtils.isEmpty(customerAddress)){
                intent.putExtra("customerAddress", customerAddress);
                SpUtils.putString(this, "user_usual_addr", customerAddress);
                if(!TextUtils.isEmpty(customerName)){
                    intent.putExtra("customerName", customerName);
                    SpUtils.putString(this, "user_usual_name", customerName);
                    if(!TextUtils.isEmpty(customerPhone)){
                        if(!TelNumUtils.isMobileNO(customerPhone)){
                            ToastUtils.showToast(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT);
                        }else{
                            intent.putExtra("customerPhone", customerPhone);
                            SpUtils.putString(this, "user_usual_telnum", customerPhone);
                            intent.putExtra("position_from_other", position);
                            // targetTime is set only in the yuding setup, so it is sent for
                            // templateId 2 alone.
                            if(templateId==2){
                                intent.putExtra("targetTime", targetTime);
                            }
                            MyLog.i("MainActivity", "position:"+position);
                            setResult(300,intent);
                            finish();
                        }
                    }else{
                        ToastUtils.showToast(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT);
                    }
                }else{
                    ToastUtils.showToast(getApplicationContext(), "收货人不能为空", Toast.LENGTH_SHORT);
                }
            }else{
                ToastUtils.showToast(getApplicationContext(), "收货地址不能为空", Toast.LENGTH_SHORT);
            }
        }
       
    }

    /**
     * One row per saved address: a checkbox for selecteId, the name, the phone and an address
     * built from fixed province and city text, the district name and the street text. Rows are
     * recycled through the ViewHolder_Base_item tag.
     */
    private class MyBaseCartItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userAddrList.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder_Base_item holder = null;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder_Base_item) view.getTag();
            } else {
                view = View.inflate(AddressSelectActivity.this, R.layout.address_selecte_item, null);
                holder = new ViewHolder_Base_item();
                holder.cb_address_selecte = (CheckBox) view.findViewById(R.id.cb_address_selecte);
                holder.tv_address_selecte_item_name = (TextView) view.findViewById(R.id.tv_address_selecte_item_name);
                holder.tv_address_selecte_item_telnum = (TextView) view.findViewById(R.id.tv_address_selecte_item_telnum);
                holder.tv_address_selecte_item_address = (TextView) view.findViewById(R.id.tv_address_selecte_item_address);
                view.setTag(holder);
            }
            UserAddr userAddr = userAddrList.get(position);
            // Only the row at selecteId is checked, so the checked row is the one returned.
            if (selecteId == position) {
                holder.cb_address_selecte.setChecked(true);
            } else {
                holder.cb_address_selecte.setChecked(false);
            }
            // Linear scan of distLists; the last entry with the row's locationId wins, and no
            // match leaves an empty name. Example: locationName "L" and address "No.5" give the
            // fixed prefix followed by "LNo.5".
            String locationName="";
            for (int i = 0; i < distLists.size(); i++) {
                if(userAddr.locationId==distLists.get(i).locationId){
                    locationName=distLists.get(i).locationName;
                }
            }
            holder.tv_address_selecte_item_name.setText("收货人:" + userAddr.addresseeName);
            holder.tv_address_selecte_item_telnum.setText("电话号码:" + userAddr.cellphone);
            holder.tv_address_selecte_item_address.setText("收货地址:" + "湖北省"+"武汉市"+locationName+userAddr.address);
            return view;
        }

    }

    /**
     * Plain string list for the popups. It keeps the passed list itself, not a copy, so clears and
     * adds on the backing list show after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private List<String> data;
        
        
        public MyAdapter(List<String> data) {
            this.data = data;
        }
        
        @Override
        public int getCount() {
            return data.size();
        }


        @Override
        public Object getItem(int position) {
            return data.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(getApplicationContext(), R.layout.address_add_ppw_item, null);
                holder = new ViewHolder();
                holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
                view.setTag(holder);
            }

            String number = data.get(position);
            holder.tv_number.setText(number);
            return view;
        }
    }

    /**
     * Caches the single text view of a popup row in the row's tag.
     */
    static class ViewHolder {
        TextView tv_number;
    }

    /**
     * Caches the checkbox and three text views of an address row in the row's tag.
     */
    static class ViewHolder_Base_item {
        CheckBox    cb_address_selecte;
        TextView tv_address_selecte_item_name;
        TextView tv_address_selecte_item_telnum;
        TextView tv_address_selecte_item_address;
    }

    /**
     * Height in pixels of the default display, read through Display.getHeight.
     */
    public int getScreenHeight() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

}
