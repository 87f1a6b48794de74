/*
 * Shows the recharge items for one entry site and runs a WX pay flow for the item the user picks.
 * A tapped item opens PurchaseNumberActivity or AccountRecordActivity, and the count or account it
 * returns goes to the presenter to create an order. The order's prepay id is signed and sent
 * through IWXAPI. The pay result comes back as an EventPayStatus, after which the order status is
 * queried, with delayed retries, and WXPayHandler turns each outcome into toasts, dialog changes
 * or a jump to OrderDetailActivity. When the server answers "need login", WXLoginActivity is
 * started and the pending order or query is repeated once it returns.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltetra.adapter.ChargeListAdapter;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.entity.CardMiEntityList;
import com.seltetra.entity.ChargeListEntity;
import com.seltetra.entity.OrderCheckEntity;
import com.seltetra.entity.OrderEntity;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.interfaces.contract.IChargeContract;
import com.seltetra.mytube.activity.event.EventPayStatus;
import com.seltetra.presenters.ChargeListPresenter;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import de.greenrobot.event.EventBus;
import unnamed.IWXAPI;
import unnamed.WXAPIFactory;
import unnamed.WXPayRequest;

public class ChargeListActivity extends BaseImersiveActivity implements ChargeListAdapter.clickRechageItem, IChargeContract.IChargeView {
	/**
	 * 在这里注意下，下面 startActivityforResult 如果当前 callBackCode 等于 REQUSETCODEQUERYPAYMENTRESULTS 则代表是查询支付成功状态
	 */
	public  static   final  int  REQUSETCODE=134;
   /**
    * Request code 135 marks a login started while querying payment results, and 136 marks one
    * started while creating an order; both item pickers share the base 134.
    */
   public     static   final  int REQUSETCODEQUERYPAYMENTRESULTS=REQUSETCODE+1;
   public      static  final  int  REQUSETCODEGENERATINGORDER=REQUSETCODE+2;
	private IWXAPI api;
	/**
	 * Backs the adapter and is refilled in place, so the adapter keeps working on the same list
	 * instance.
	 */
	private List<ChargeListEntity.ChargeEntity> mList = new ArrayList<>();
	private ChargeListAdapter mChargeListAdapter;
	private RecyclerView mChargeRV;
	private MemoLoadingSimpleDialog mLoadDialog;

	private IChargeContract.IChargePresenter mChargePresenter;
	private WXPayHandler mWXPayHandler;
	/**
	 * Holds the last created order and is cleared on each item tap; every payment query reads its
	 * orderId, so an order must exist before a query.
	 */
	private OrderEntity mOrderEntity;
	private OrderCheckEntity mOrderCheckEntity;
	private String entrySite;


	/**
	 * These extras are read back in initView, where a missing entryId falls back to 1.
	 */
	public static void intentTo(Context context,int entryID,String entrySiteName) {
		Intent intent = new Intent();
		intent.putExtra("entryId",entryID);
		intent.putExtra("entrySite",entrySiteName);
		intent.setClass(context, ChargeListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_list);
		initView();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// Registering lets onEventMainThread receive pay results; onDestroy undoes it.
		EventBus.getDefault().register(this);

		mLoadDialog = new MemoLoadingSimpleDialog(this, getString(R.string.please_wait));

		// The presenter callbacks post their results to this handler.
		mWXPayHandler = new WXPayHandler(this);
	}





	private void initView() {
		int entryId = getIntent().getIntExtra("entryId", 1);
		entrySite=getIntent().getStringExtra("entrySite");


		LogUtil.d("cg","获取到的门户id"+entryId+entrySite);

		mChargePresenter = new ChargeListPresenter();
		// The presenter reports back through this activity's IChargeView callbacks.
		mChargePresenter.init(this);

		mChargePresenter.getChargeList(entryId);

		setToolbarSub(getString(R.string.charge_prompt_title));

		mChargeRV = findViewById(R.id.rv_charge_list);
		mChargeRV.setLayoutManager(new LinearLayoutManager(this));
		mChargeListAdapter = new ChargeListAdapter(this, mList,this);
		mChargeRV.setAdapter(mChargeListAdapter);
	}

	@Override
	public void getChargeListComplete(ChargeListEntity entity) {
		// The list is refilled on the calling thread, and the adapter is notified on the UI
		// thread.
		mList.clear();
		mList.addAll(entity.mList);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mChargeListAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void getChargeListFailed() {
		// failed
		LogUtil.d("cg", "获取网站充值项目失败");
	}

	@Override
	public void generatingOrderSuccess(OrderEntity entity) {
		// A "need login" message is checked first: login starts with request code 136 and the
		// dialog stays open. A missing result counts as a failure; otherwise the dialog closes and
		// payment begins.
		mOrderEntity = entity;

		/**
		 * 这里加一个处理，用于做控制，如果从服务器 返回一个 需要登陆，那么我们改用 WxLoginActivity
		 */
		if (TextUtils.equals(mOrderEntity.msg,"need login")){
			Intent intent=new Intent(ChargeListActivity.this,WXLoginActivity.class);
			intent.putExtra("from","ChargeListActivity");
			startActivityForResult(intent,REQUSETCODEGENERATINGORDER);
		}else if (mOrderEntity.mOrderResult == null){
			generatingOrderFail();
		}else {

		mLoadDialog.dismiss();
		wxPayment(entity);
		}
	}

	private void wxPayment(OrderEntity entity) {
		WXPayRequest payReq = new WXPayRequest();
		payReq.appId = "YOUR_WECHAT_APP_ID";
		// The nonce is a random int as text, so it can be negative, e.g. "-52".
		payReq.nonceStr = String.valueOf(new Random().nextInt());
		payReq.packageValue = getPackageName();
		payReq.partnerId = "YOUR_WX_PARTNER_ID";
		payReq.prepayId = entity.mOrderResult.prepay_id;
		// The timestamp is in milliseconds since the epoch.
		payReq.timeStamp = String.valueOf(System.currentTimeMillis());

		// sign
		String stringSign =  String.format("appid=%s&noncestr=%s&package=%s&partnerid=%s&prepayid=%s&timestamp=%s", payReq.appId, payReq.nonceStr, payReq.packageValue, payReq.partnerId, payReq.prepayId, payReq.timeStamp);
		// The string to sign lists the fields in alphabetical key order and is logged before the
		// key is appended; the MD5 of the whole string from Utils.encryptionMD5, upper-cased,
		// becomes sign.
		String key = "YOUR_WX_PAY_KEY";
		LogUtil.d("lzz-login", "string sign temp is " + stringSign);
		stringSign = stringSign + "&key=" + key;
		payReq.sign = Utils.encryptionMD5(stringSign.getBytes()).toUpperCase();

		// The payment outcome does not come from this call; it returns later as an EventPayStatus.
		api.sendReq(payReq);
	}

	@Override
	public void generatingOrderFail() {
		LogUtil.d("lzz-login", "generatingOrderFail");
		// Posted to WXPayHandler, which shows the failure toast, closes the dialog and opens the
		// order details.
		mWXPayHandler.obtainMessage(WXPayHandler.WECHAT_PAY_FAIL).sendToTarget();
	}

	@Override
	public void queryPaymentResultsSuccess(OrderCheckEntity orderCheckEntity) {
		mOrderCheckEntity = orderCheckEntity;
		// Same login detour as for order creation, but with request code 135, so onActivityResult
		// repeats the status query instead.
		if (TextUtils.equals(orderCheckEntity.msg,"need login")){
			Intent intent=new Intent(ChargeListActivity.this,WXLoginActivity.class);
			intent.putExtra("from","ChargeListActivity");
			startActivityForResult(intent,REQUSETCODEQUERYPAYMENTRESULTS);
		}else if (orderCheckEntity.mOrderResult == null){
			queryPaymentResultsFail();
		}else {
		// Statuses 1, 2 and 5 lead to re-queries. With retryOrderCheck at 0, 1 and 2, a delayed
		// query is scheduled and the counter rises. On the fourth such reply the counter is 3, so
		// it resets to 0 and WECHAT_PAY_SUCCESS is sent. Any other status resets the counter and
		// sends WECHAT_PAY_SUCCESS at once.
		if (orderCheckEntity.mOrderResult.order_status == 1 || orderCheckEntity.mOrderResult.order_status == 2 || orderCheckEntity.mOrderResult.order_status == 5) {
			// set up a timely query
			// query again after 3s, at most 3 times
			if (retryOrderCheck < 3) {
				mWXPayHandler.obtainMessage(WXPayHandler.WECHAT_PAYMENT_QUERY).sendToTarget();
				++retryOrderCheck;
			} else {
				retryOrderCheck = 0;
				mLoadDialog.dismiss();
				mWXPayHandler.obtainMessage(WXPayHandler.WECHAT_PAY_SUCCESS).sendToTarget();
			}
		} else {
			retryOrderCheck = 0;
			mWXPayHandler.obtainMessage(WXPayHandler.WECHAT_PAY_SUCCESS).sendToTarget();
		}
		}
	}

	@Override
	public void queryPaymentResultsFail() {
		mWXPayHandler.obtainMessage(WXPayHandler.WECHAT_PAY_QUERY_RESULT_FAIL).sendToTarget();
	}

	@Override
	public void queryCardMiSuccess(CardMiEntityList cardMiList) {
		// not in use here.
	}

	@Override
	public void queryCardMiFailed() {
		// not in use here
	}

	/**
	 * Success and failure both end in jumpDetails, while cancel and query failure only show a
	 * toast and close the dialog.
	 */
	public static class WXPayHandler extends AbsMainHandler<ChargeListActivity> {

		public static final int WECHAT_PAY_SUCCESS = 0;
		public static final int WECHAT_PAY_FAIL = 1;
		public static final int WECHAT_PAY_CANCEL = 2;
		public static final int WECHAT_PAY_QUERY_RESULT_FAIL = 3;
		public static final int WECHAT_PAYMENT_QUERY = 4;

		public WXPayHandler(ChargeListActivity activity) {
			super(activity);
		}

		@Override
		public void onHandleMessage(Message msg, final ChargeListActivity activity) {

			switch (msg.what) {
				case WECHAT_PAY_SUCCESS:
					activity.mLoadDialog.dismiss();
					activity.jumpDetails();
					break;

				case WECHAT_PAY_FAIL:
					Toast.makeText(activity, activity.getString(R.string.wx_pay_fail), Toast.LENGTH_SHORT).show();
					activity.mLoadDialog.dismiss();
					activity.jumpDetails();
					break;

				case WECHAT_PAY_CANCEL:
					Toast.makeText(activity, activity.getString(R.string.wx_pay_cancel), Toast.LENGTH_SHORT).show();
					activity.mLoadDialog.dismiss();
					break;

				case WECHAT_PAY_QUERY_RESULT_FAIL:
					Toast.makeText(activity, activity.getString(R.string.wx_pay_get_result_fail), Toast.LENGTH_SHORT).show();
					activity.mLoadDialog.dismiss();
					break;

				case WECHAT_PAYMENT_QUERY:
					// wait 3s here
					LogUtil.d("lzz-query", "before query!");
					// Delays the re-query by 3 * 1000 = 3000 ms, and the loading dialog stays open
					// meanwhile.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							activity.queryPaymentStatus();
							LogUtil.d("lzz-query", "after query!");
						}
					}, 3 * 1000);
					break;

				default:
					break;
			}
		}
	}

	private void queryPaymentStatus() {
		// Needs mOrderEntity and its result, both set by a successful generatingOrderSuccess.
		mChargePresenter.queryPaymentResults(mOrderEntity.mOrderResult.orderId);
	}

	public void onEventMainThread(EventPayStatus event) {
		// Code 0 starts status polling with the dialog shown, -1 reports failure and -2 reports
		// cancel; any other code is ignored.
		if (event.ErrCode == 0) {
			// success
			mLoadDialog.show();
			queryPaymentStatus();
		} else if (event.ErrCode == -1) {
			mWXPayHandler.obtainMessage(WXPayHandler.WECHAT_PAY_FAIL).sendToTarget();
		} else if (event.ErrCode == -2) {
			mWXPayHandler.obtainMessage(WXPayHandler.WECHAT_PAY_CANCEL).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mChargePresenter != null) {
			mChargePresenter.onDestroy();
		}

		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Holds the item tapped last; onActivityResult and jumpDetails read its recharge_id, type,
	 * price_new and title.
	 */
	ChargeListEntity.ChargeEntity entity;
	@Override
	public void clickRechageItem(int position) {
		 entity = mList.get(position);
		// Clears the earlier purchase's results so jumpDetails does not report a stale order.
		mOrderEntity = null;
		mOrderCheckEntity = null;

		// Types 1 to 3 ask for a count and types 4 to 6 ask for an account; other types do
		// nothing. Both pickers use request code 134.
		if (entity.type==1||entity.type==2||entity.type==3){
			Intent intent =new  Intent(ChargeListActivity.this,PurchaseNumberActivity.class);
			intent.putExtra("title",entity.title);
			startActivityForResult(intent,REQUSETCODE);
		}else if (entity.type==4||entity.type==5||entity.type==6){

			Intent intent =new Intent(ChargeListActivity.this, AccountRecordActivity.class);
			intent.putExtra("site",entrySite);
			startActivityForResult(intent,REQUSETCODE);

		}
	}



	private String mLastestRechargeAccount;
	private int mLastestRechargeNum;
	private int mLastestRechargeFlag = -1;  // 0: recharge by account, 1: recharge by number of accounts
	/**
	 * Counts the delayed re-queries of a pending order, as used in queryPaymentResultsSuccess.
	 */
	private int  retryOrderCheck=0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Branches on resultCode first, because both pickers return under the same request code
		// 134.
		if (resultCode==AccountRecordActivity.RESULTCODE){

			// account picked in AccountRecordActivity
			if (requestCode==REQUSETCODE) {
				String account = data.getStringExtra("account");
				LogUtil.d("lzz-login", "这个账号很牛逼：" + account + " 充值ID = " + entity.id);

				// An empty account starts no order and leaves the dialog closed.
				if (!TextUtils.isEmpty(account)) {
					mLoadDialog.show();
					mLastestRechargeFlag = 0;
					mLastestRechargeAccount = account;
					mChargePresenter.generatingOrder(String.valueOf(entity.recharge_id), 1,account,String.valueOf(entity.type));
				}
			}

		}else if (resultCode==PurchaseNumberActivity.RESULTCODE){
			// number of accounts entered in PurchaseNumberActivity
			if (requestCode==REQUSETCODE){
				// The count arrives as a string extra and is parsed with Integer.valueOf.
				int  num=Integer.valueOf(data.getStringExtra("num"));
				LogUtil.d("lzz-login", "这个人很牛逼要买这么多账号：" + num);
				mLoadDialog.show();
				// The flag and the count are kept so a later login can replay this same order.
				mLastestRechargeFlag = 1;
				mLastestRechargeNum = num;
				mChargePresenter.generatingOrder(String.valueOf(entity.recharge_id), num,"",String.valueOf(entity.type));
			}

		}else if (resultCode == WXLoginActivity.RESULTCODE && data.getIntExtra("result", 1) == 0){
			// back from WXLoginActivity: retry the request that needed login
			if (requestCode==REQUSETCODEGENERATINGORDER){
				LogUtil.d("lzz-login", "这个人很牛逼要买的东西没有生成，让我们重新来生成吧");
				// Replays the last order from the saved flag; when it is still -1, nothing is
				// sent.
				if (mLastestRechargeFlag == 0) {
					mChargePresenter.generatingOrder(String.valueOf(entity.recharge_id), 1, mLastestRechargeAccount,String.valueOf(entity.type));
				} else if (mLastestRechargeFlag == 1) {
					mChargePresenter.generatingOrder(String.valueOf(entity.recharge_id), mLastestRechargeNum, "",String.valueOf(entity.type));
				}
			}else if (requestCode==REQUSETCODEQUERYPAYMENTRESULTS){
				// Repeats the interrupted status query for the current order.
				mChargePresenter.queryPaymentResults(mOrderEntity.mOrderResult.orderId);
			}
		}else if (resultCode==WXLoginActivity.RESULTCODE_CANCALLOGIN || resultCode == WXLoginActivity.RESULTCODE){
			// A cancelled login, or one returned without result 0, only closes the dialog.
			mLoadDialog.dismiss();
		}
	}



	private void jumpDetails() {
			LogUtil.d("lzz-login", "jumpDetails");

			try {
				Intent intent = new Intent(ChargeListActivity.this, OrderDetailActivity.class);


				// orderId and payStatus are added only when the order and check results exist; the
				// other extras come from the last tapped item and the saved recharge fields.
				if (mOrderEntity != null && mOrderEntity.mOrderResult != null) {
					intent.putExtra("orderId", mOrderEntity.mOrderResult.orderId);
				}

				if (mOrderCheckEntity != null && mOrderCheckEntity.mOrderResult != null) {
					intent.putExtra("payStatus", mOrderCheckEntity.mOrderResult.order_status);
				}
				intent.putExtra("account",mLastestRechargeAccount);
				intent.putExtra("price",entity.price_new);
				intent.putExtra("num", mLastestRechargeNum);
				intent.putExtra("title",entity.title);
				intent.putExtra("payType", mLastestRechargeFlag);
				startActivity(intent);


			} catch (Exception e) {

			}


	}

}
