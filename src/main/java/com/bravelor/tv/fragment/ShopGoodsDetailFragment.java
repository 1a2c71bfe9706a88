/*
 * Shows one group-buy product on a TV screen: its name, brief, HTML detail, prices and a picker
 * for its specification values. onCreate requests the detail by the "id" argument and puts the
 * result into detailLiveData. The observer registered in onViewCreated hands it to showGoods,
 * which loads the HTML and then runs bindSpecifications and bindGoodsInfo in that order. Prices
 * and specifications are kept on the bean's info object, so each picker click rewrites them there
 * and renders them again. While the web frame has focus, the activity sends key events to
 * dispatchKeyEvent, which drives the mouse view over the page.
 */
package com.bravelor.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.xptt.tv.R;

import com.bravelor.tv.MainActivity;
import com.bravelor.tv.api.request.ApiRequests;
import com.bravelor.tv.base.net.http.BaseResponse;
import com.bravelor.tv.base.net.http.BaseResponseCallBack;
import com.bravelor.tv.bean.GrouponDetailBean;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.NumberUtils;
import com.bravelor.tv.util.SpecUtils;
import com.bravelor.tv.view.GoodsViewGroup;
import com.bravelor.tv.view.SpecEntry;
import com.bravelor.tv.webview.MouseView;
import com.bravelor.tv.webview.TvWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShopGoodsDetailFragment extends BaseFragment implements MainActivity.ActivityListener {
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_treasure_detail;
    }

     private LinearLayout moreSpecView;
     private NestedScrollView specScrollView;
     private FrameLayout webFrame;
     private TvWebView webView;
     private MouseView mouseView;
     private LinearLayout specContainer;
     MainActivity activity;
     private TextView nameView,specValueView,briefView;
     private View treasureView;
     private Button attendButton;
     /**
      * Holds the last loaded detail. It is filled in onCreate, before any view exists, and
      * observed with the view lifecycle owner, so a value that arrives early, or a view that is
      * built again, still gets drawn.
      */
     MutableLiveData<GrouponDetailBean> detailLiveData = new MutableLiveData<>();
     /**
      * Renders the price block from goodsInfo.info, which bindSpecifications or a picker click set
      * beforehand. It also rewrites the spec text from info.specifications, so whatever a click
      * wrote there is replaced by the chosen product's own values.
      */
     private void bindGoodsInfo(GrouponDetailBean goodsInfo) {
         TextView priceTypeView = treasureView.findViewById(R.id.tvPriceType);
         priceTypeView.setText(goodsInfo.topic.type==5?"新人价¥":"拼团价¥");

         TextView counterPrice = treasureView.findViewById(R.id.tvCounterPrice);
         TextView coinPrice = treasureView.findViewById(R.id.tvCoinPrice);
         coinPrice.setText(NumberUtils.formatOneDecimal(goodsInfo.topic.type==5?0:goodsInfo.info.cashPrice,1));
         counterPrice.setText("¥"+NumberUtils.formatOneDecimal(goodsInfo.info.counterPrice,0));
         // Adds strike-through to the paint's existing flags, so the counter price is drawn
         // crossed out.
         counterPrice.getPaint().setFlags(counterPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

         TextView memberNum = treasureView.findViewById(R.id.tvGroupAllNum);
         memberNum.setText(goodsInfo.grouponRules.discountMember+"人团");
         TextView totalNum = treasureView.findViewById(R.id.tvGroupNum);
         totalNum.setText("中"+goodsInfo.grouponRules.hitNumber+"人");

         TextView canExchangeView = treasureView.findViewById(R.id.canExchange);
         specValueView.setText(goodsInfo.info.specifications.size()>0?SpecUtils.joinSpecifications(goodsInfo.info.specifications):"默认");
         // The refund shown is the rounded cash price times rewardPrice. For example, a rounded
         // price of 20.0 and a rewardPrice of 0.05 give 1.0, which is then formatted with two
         // decimals.
         double rewardPrice = NumberUtils.roundToOneDecimal(goodsInfo.info.cashPrice) * goodsInfo.info.rewardPrice;
         canExchangeView.setText("商品返额"+ NumberUtils.formatTwoDecimals(rewardPrice,2) +"元+100新币奖励");
         // The bean is kept as the tag of the price block.
         treasureView.setTag(goodsInfo);
     }
     /**
      * Chooses the product whose prices are shown first and builds one titled value picker per
      * specification group. It returns early, leaving info unchanged and the picker empty, when
      * there are no products or no specification groups.
      */
     private void bindSpecifications(GrouponDetailBean goodsData) {
         // Clears the spec text and the old pickers so that a second delivery of the detail does
         // not stack up duplicate groups.
         specValueView.setText("默认");
         specContainer.removeAllViews();
         if(goodsData.productList==null||goodsData.productList.size() ==0){
             return;
         }
         if(goodsData.specificationList==null||goodsData.specificationList.size() ==0){
             return;
         }
         // With a single product there is nothing to pick. The spec controls are hidden, the web
         // frame becomes focusable, and that product's values are copied into info.
         if(goodsData.productList.size() ==1){
             GrouponDetailBean.GrouponProductItem productItem = goodsData.productList.get(0);
             moreSpecView.setVisibility(View.GONE);
             specScrollView.setVisibility(View.GONE);
             webFrame.setFocusable(true);
             goodsData.info.cashPrice = productItem.cashPrice;
             goodsData.info.counterPrice = productItem.counterPrice;
             goodsData.info.rewardPrice = productItem.rewardPrice;
             goodsData.info.specifications = productItem.specifications;
         }else{
             // default to the cheapest product
             goodsData.info.cashPrice = 10000000;
             for (GrouponDetailBean.GrouponProductItem productItem : goodsData.productList) {
                 if(productItem.cashPrice <= goodsData.info.cashPrice){
                     goodsData.info.cashPrice = productItem.cashPrice;
                     goodsData.info.counterPrice = productItem.counterPrice;
                     goodsData.info.rewardPrice = productItem.rewardPrice;
                     goodsData.info.specifications = productItem.specifications;
                 }
             }
             moreSpecView.setVisibility(View.VISIBLE);
             moreSpecView.setFocusable(true);
             moreSpecView.setFocusableInTouchMode(true);
             moreSpecView.setOnFocusChangeListener((v, hasFocus)->{
                 if (hasFocus) {
                     moveFocusTo(v,1f,0);
                 }
             });
             // OK or centre on key down opens or closes the spec list. While the list is open, the
             // web frame cannot take focus, so the D-pad stays among the pickers. Every other key
             // passes through.
             moreSpecView.setOnKeyListener((v,keyCode,event)->{
                 if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                     if(specScrollView.getVisibility() == View.VISIBLE){
                         specScrollView.setVisibility(View.GONE);
                         webFrame.setFocusable(true);
                     }else{
                         specScrollView.setVisibility(View.VISIBLE);
                         webFrame.setFocusable(false);
                     }
                     return true;
                 }
                 return false;
             });
         }
         // One params object, with margins in pixels, is shared by every title and picker added
         // below.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                 ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT
         );
         params.setMargins(10, 5, 10, 5);

         for (GrouponDetailBean.GrouponSpecificationGroup specItem : goodsData.specificationList) {
             TextView tv = new TextView(this.getContext());
             tv.setText(specItem.name);
             tv.setTextSize(18);
             tv.setTextColor(Color.parseColor("#ffffff"));
             specContainer.addView(tv, params);
             GoodsViewGroup specGroup = new GoodsViewGroup(this.getContext());
             List<SpecEntry> specEntries = new ArrayList<>();
             // The preselected value is the last one in the group that appears in the chosen
             // product's specifications. If none appears, it stays at index 0.
             int selection = 0;
             for(int i=0;i<specItem.valueList.size();i++) {
                 GrouponDetailBean.GrouponSpecificationGroup.GrouponSpecificationValue value = specItem.valueList.get(i);
                 specEntries.add(new SpecEntry(value.goodsId, value.value));
                 if (SpecUtils.containsSpecification(goodsData.info.specifications,value.value)) {
                     selection = i;
                 }
             }
             specGroup.setItems(specEntries);
             specGroup.setSelectedItem(selection);
             specGroup.setOnChildFocusChange((view, hasFocus)->{
                 if (hasFocus) {
                     moveFocusTo(view,1f, DensityUtil.dpToPx(5));
                 }
             });


             // swap the selected value into the spec text and pick the matching product
             specGroup.setGroupClickListener((pos,id,text)->{
                 // Assumes the spec text is the comma-joined values of all groups and that values
                 // contain no commas, since the split below depends on it. Whole values are
                 // swapped, so a value inside another one is left alone.
                 String originalText = specValueView.getText().toString();
                 List<String> targetList = Arrays.asList(originalText.split(","));
                 for (GrouponDetailBean.GrouponSpecificationGroup.GrouponSpecificationValue value : specItem.valueList) {
                     Collections.replaceAll(targetList, value.value, text);
                 }
                 specValueView.setText(SpecUtils.joinSpecifications(targetList));
                 // The last product whose specifications match the edited list wins. If none
                 // matches, info keeps the previous product, and bindGoodsInfo then puts that
                 // product's values back into the spec text.
                 for (GrouponDetailBean.GrouponProductItem productItem : goodsData.productList) {
                     if(SpecUtils.matchesSpecifications(targetList,productItem.specifications)){
                         goodsData.info.cashPrice = productItem.cashPrice;
                         goodsData.info.counterPrice = productItem.counterPrice;
                         goodsData.info.rewardPrice = productItem.rewardPrice;
                         goodsData.info.specifications = productItem.specifications;
                     }
                 }
                 bindGoodsInfo(goodsData);
             });
             specContainer.addView(specGroup, params);
         }
     }
     /**
      * A null detail or a detail without info only shows an error toast. The specifications are
      * bound before the goods info because the binding picks the product whose prices the goods
      * info then reads.
      */
     private void showGoods(GrouponDetailBean goodsData){
         if(goodsData==null || goodsData.info == null){
             ToastUtils.showLong("商品信息错误,请退出重试");
             return;
         }
         nameView.setText(goodsData.info.name);
         briefView.setText(goodsData.info.brief);
         // The detail is an HTML fragment. It is loaded with about:blank as its base, so relative
         // links in it have no server to resolve against.
         webView.loadDataWithBaseURL("about:blank", goodsData.info.detail, "text/html", "utf-8", null);
         bindSpecifications(goodsData);
         bindGoodsInfo(goodsData);
     }
     /**
      * Runs script in the loaded page that limits every img to the page width and keeps its aspect
      * ratio. It needs the JavaScript setting turned on in setupWebView.
      */
     private void injectImageStyle() {
         webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];    img.style.maxWidth = '100%';img.style.height='auto';}})()");
     }
     private void setupWebView() {
         WebSettings settings = webView.getSettings();
         settings.setDefaultTextEncodingName("UTF-8");
         // If setting the layout algorithm throws, the exception is printed and the rest of the
         // setup still runs.
         try {
             settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
         } catch (Exception e) {
             e.printStackTrace();
         }

         settings.setUserAgentString("(iPad; U; CPU OS 5_1 like Mac OS X) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/531.21.10");

         settings.setJavaScriptEnabled(true);

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
         }
         // Once a page has finished loading, its images are resized. Both URL overrides load the
         // link in this same WebView and return true, so a navigation never leaves the fragment.
         webView.setWebViewClient(new WebViewClient() {
             @Override
             public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);

                 injectImageStyle();
             }

             @Override
             public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                 // This overload loads the link only on API 21 and later, where WebResourceRequest
                 // exists. It returns true either way.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     Log.d("Good","shouldOverrideUrlLoading request:" + request.getUrl().toString());
                     view.loadUrl(request.getUrl().toString());
                 }
                 return true;
             }
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {

                 Log.d("Good","shouldOverrideUrlLoading:" + url);
                 webView.loadUrl(url);
                 return true;
             }


         });
     }
     @Override
     public boolean dispatchKeyEvent(KeyEvent event) {
         if(!webFrame.hasFocus()){
             return false;
         }
         if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
             // With history, down and up are both consumed and the page goes back once, on up.
             // The key then falls through and also reaches the mouse view.
             if (webView.canGoBack()) {
                 Log.d("Good","goBack");
                 if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();
             }else{
                 Log.d("Good","moveTaskToBack result:"+true);
                 return false;
             }
         }
         if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){
            if(specScrollView.getVisibility() != View.VISIBLE){
                attendButton.requestFocus();
                return true;
            }
         }else{
             mouseView.handleKeyEvent(webView, event);
         }
         return true;
     }

     @Override
     public void onAttach( Activity activity) {
         super.onAttach(activity);
         // The host must be a MainActivity, or the cast throws. Registering as its listener is how
         // the key events reach this fragment. onDetach unregisters it.
         this.activity = (MainActivity) activity;
         this.activity.setActivityListener(this);
     }

     @Override
     public void onDetach() {
         super.onDetach();
         activity.setActivityListener(null);
     }

     @Override
     public void onCreate( Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // A missing arguments bundle throws here, and the error toast is shown. A response whose
         // data is null is ignored, so the view keeps its empty state.
         try{
             String id = getArguments().getString("id");
             ApiRequests.loadGrouponDetail(id, new BaseResponseCallBack<BaseResponse<GrouponDetailBean>>() {
                 @Override
                 public void onSuccess(BaseResponse<GrouponDetailBean> data) {
                     if (data.data != null) {
                         detailLiveData.setValue(data.data);
                     }
                 }
             });
         }catch (Exception e){
             ToastUtils.showShort("商品信息查询出错，请退出重试");
         }
     }
     @Override
     public void onDestroy() {
         super.onDestroy();
         try{
             // When the arguments are marked fromHome with type 4, destroying this fragment
             // navigates to gouwubaoFragment. A missing bundle only prints the exception.
             if(getArguments().getBoolean("fromHome") && getArguments().getInt("type")==4){
                 navigateTo(R.id.gouwubaoFragment);
             }
         }catch (Exception exception){
             exception.printStackTrace();
         }
     }
     @Override
     public void onDestroyView() {
         // The WebView is detached, its memory freed and it is destroyed before the view is torn
         // down; the next view builds a new one.
         if (webFrame != null) {
             webFrame.removeAllViews();
         }
         if (webView != null) {
             webView.freeMemory();
             webView.destroy();
         }
         super.onDestroyView();
     }
     @Override
     public void onPause() {
         super.onPause();
         // focusBorder comes from the base class, so it is checked for null before it is hidden.
         if(null!=focusBorder)
             focusBorder.setVisible(false);
     }
     @Override
     public void onResume() {
         super.onResume();
     }
     @Override
     public void onViewCreated( View view, Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
         moreSpecView = view.findViewById(R.id.llMoreSpec);
         specValueView = view.findViewById(R.id.tvSpecValue);
         webFrame = view.findViewById(R.id.webFrame);
         specContainer = view.findViewById(R.id.llSpecContainer);
         specScrollView = view.findViewById(R.id.llSpecContainerScrollview);
         attendButton = view.findViewById(R.id.btAttend);
         nameView = view.findViewById(R.id.tvName);
         briefView = view.findViewById(R.id.tvBrief);
         treasureView = view.findViewById(R.id.treasureView);
         // The WebView and the mouse view are built with the application context, not the
         // activity. The mouse view is added second, so it is drawn above the page.
         WeakReference<Context> context = new WeakReference<>(this.getActivity().getApplicationContext());
         webView = new TvWebView(context.get());
         mouseView = new MouseView(context.get());
         webFrame.addView(webView);
         webFrame.addView(mouseView);
         // Until the detail has loaded, the attend button does nothing. After that, it opens the
         // QR code screen with the product's qrCodeUrl.
         attendButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 GrouponDetailBean goodsInfo = detailLiveData.getValue();
                 if(goodsInfo==null || goodsInfo.info == null){
                     return;
                 }
                 Bundle bundle = new Bundle();
                 bundle.putString("url",goodsInfo.info.qrCodeUrl);
                 navigateWithArgs(R.id.action_treasureGoodsDetailFragment_to_QRCodeFragment,  bundle);
             }
         });
         // setupWebView needs the webView created just above.
         setupWebView();
         attendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View view, boolean hasFocus) {
                 if (!hasFocus) {
                     return;
                 }
                 // Focusing the attend button closes the spec list and lets the web frame take
                 // focus again.
                 specScrollView.setVisibility(View.GONE);
                 webFrame.setFocusable(true);
                 moveFocusTo(view,1f,DensityUtil.dpToPx(5));
             }
         });
         webFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 if(hasFocus){
                     moveFocusTo(webFrame,1f,0);
                 }
             }
         });
         detailLiveData.observe(getViewLifecycleOwner(),new Observer<GrouponDetailBean>() {
             @Override
             public void onChanged( GrouponDetailBean data) {
                 if (data == null){
                     return;
                 }
                 showGoods(data);
             }
         });
         focusBorder.setVisible(true);
         // After 300 ms, focus moves to the web frame so that the D-pad starts out driving the
         // mouse view.
         new Handler().postDelayed(()->{
             webFrame.requestFocus();
             moveFocusTo(webFrame,1f,DensityUtil.dpToPx(5));
         },300);
     }
 }
