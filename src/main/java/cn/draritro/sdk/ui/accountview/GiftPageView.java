/*
 * Shows a list of gift packs fetched from the server and lets the user claim one. Construction
 * inflates the base layout and starts LoadGiftListTask at once; its result either inflates the
 * no-data stub or fills the data stub with one row per gift. A claimable row's button goes through
 * GiftClickListener, which either opens the gift's link in WebviewPageActivity or starts
 * ReceiveGiftTask. The isReceiving flag, shared by every row, keeps claims to one at a time. The
 * claim result is shown in a single GiftDialog that showCodeDialog and showResultDialog both
 * reuse.
 */
package cn.draritro.sdk.ui.accountview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.draritro.sdk.AccountActivity;
import cn.draritro.sdk.WebviewPageActivity;
import cn.draritro.sdk.api.ApiClient2;
import cn.draritro.sdk.entry.GiftInfo;
import cn.draritro.sdk.ui.BaseAccountView;
import cn.draritro.sdk.ui.GiftDialog;
import cn.draritro.sdk.util.LogUtil;
import cn.draritro.sdk.util.ToastUtil;

import org.json.JSONObject;

public class GiftPageView extends BaseAccountView {

	public View rootView;
	/**
	 * Set through setActivity; the click listener starts activities from it.
	 */
	AccountActivity activity;
	/**
	 * True from the moment a claim task starts until its onPostExecute ends. Every gift button
	 * shares it, so while one claim runs, a claim on any gift is refused with a toast.
	 */
	boolean isReceiving;
	private LoadGiftListTask loadTask;
	LayoutInflater inflater;
	/**
	 * The response last passed to showGifts; its gifts list holds one GiftInfo per row.
	 */
	GiftInfo giftInfo = null;
	public LinearLayout giftContainer;
	ViewStub viewStub;
	private Drawable enabledBackground;
	private Drawable disabledBackground;
	private int enabledTextColor;
	private int disabledTextColor;
	/**
	 * Created by whichever of showCodeDialog or showResultDialog runs first and reused afterwards;
	 * the copy-button listener installed at creation stays for the dialog's lifetime.
	 */
	private GiftDialog giftDialog;

	public GiftPageView(Context context) {
		super(context);
		init(context);
	}

	public GiftPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GiftPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void loadGifts() {
		loadTask = new LoadGiftListTask();
		loadTask.execute();
	}

	/**
	 * Resources are looked up by name with getIdentifier, so the host package must contain
	 * layouts, ids, drawables and colors with these names. The list request starts here, during
	 * construction.
	 */
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(
				getResources().getIdentifier("tk_gifts", "layout",
						context.getPackageName()), this);

		loadGifts();
	}

	/**
	 * Runs on the UI thread from LoadGiftListTask. It inflates the data stub, then for each entry
	 * of data.gifts inflates one item layout, fills it and appends it to the container.
	 */
	private void showGifts(Context context, GiftInfo data) {

		giftInfo = data;

		enabledBackground = getContext()
				.getResources()
				.getDrawable(
						getResources().getIdentifier(
								"kkk_gift_game_detail_state", "drawable",
								getContext().getPackageName()));

		disabledBackground = getContext()
				.getResources()
				.getDrawable(
						getResources().getIdentifier(
								"kkk_gift_game_detail_state_off", "drawable",
								getContext().getPackageName()));

		enabledTextColor = getContext()
				.getResources()
				.getColor(
						getResources().getIdentifier("kkk_gonelue_nav",
								"color", getContext().getPackageName()));

		disabledTextColor = getContext()
				.getResources()
				.getColor(
						getResources().getIdentifier("kkk_gift_state_off",
								"color", getContext().getPackageName()));

		// A ViewStub can be inflated only once, since inflate replaces it in the hierarchy, so
		// this path relies on being reached once per view.
		viewStub = (ViewStub) findViewById(getResources().getIdentifier(
				"viewstub_data", "id", context.getPackageName()));
		viewStub.inflate();

		giftContainer = (LinearLayout) rootView.findViewById(getResources()
				.getIdentifier("kkk_ll_game_gift", "id",
						context.getPackageName()));

		for (int i = 0; i < giftInfo.gifts.size(); i++) {
			GiftInfo gift = giftInfo.gifts.get(i);
			// Inflated with a null parent, so the row gets its layout params only when addView
			// gives it the container's defaults.
			View view = inflater.inflate(
					getResources().getIdentifier("tk_gifts_game_item",
							"layout", context.getPackageName()), null);
			TextView giftName = (TextView) view.findViewById(getResources()
					.getIdentifier("kkk_gift_name", "id",
							context.getPackageName()));
			TextView giftContent = (TextView) view.findViewById(getResources()
					.getIdentifier("kkk_gift_detail", "id",
							context.getPackageName()));
			TextView tvNext = (TextView) view.findViewById(getResources()
					.getIdentifier("kkk_tv_next", "id",
							context.getPackageName()));
			TextView tvStartTime = (TextView) view.findViewById(getResources()
					.getIdentifier("kkk_gift_start_time", "id",
							context.getPackageName()));
			Button btnGift = (Button) view.findViewById(getResources()
					.getIdentifier("kkk_btn_get_gift", "id",
							context.getPackageName()));

			giftName.setText(gift.name);

			// Content longer than 12 characters is cut to its first 11 plus "...". A 15-character
			// text shows as 11 characters and the ellipsis, while a 12-character text stays whole.
			String strLimitContent = gift.content;
			if (gift.content.length() > 12) {
				strLimitContent = gift.content.substring(0, 11) + "...";
			}

			giftContent.setText(strLimitContent);

			tvNext.setText("剩余：" + gift.remainCount + "个");
			tvStartTime.setText(gift.startTime + "-" + gift.endTime);

			// Claimable only when stock remains and canReceive is nonzero; otherwise the button is
			// disabled with the off drawable and color and has no listener.
			if (gift.remainCount > 0 && gift.canReceive != 0) {
				btnGift.setText("领取");
				btnGift.setBackgroundDrawable(enabledBackground);
				btnGift.setTextColor(enabledTextColor);
				btnGift.setEnabled(true);
				btnGift.setOnClickListener(new GiftClickListener(gift));
			} else {
				btnGift.setText("已发完");
				btnGift.setBackgroundDrawable(disabledBackground);
				btnGift.setTextColor(disabledTextColor);
				btnGift.setEnabled(false);
				btnGift.setOnClickListener(null);
			}

			giftContainer.addView(view);
		}

	}

	/**
	 * Holds the gift for one row. Its field shadows the outer giftInfo, so inside onClick giftInfo
	 * means this row's gift.
	 */
	class GiftClickListener implements OnClickListener {
		GiftInfo giftInfo = null;

		public GiftClickListener(GiftInfo gift) {
			this.giftInfo = gift;
		}

		@Override
		public void onClick(View v) {
			// A gift with a link is not claimed here: the link opens in WebviewPageActivity in a
			// new task, and isReceiving is left untouched.
			if (!TextUtils.isEmpty(giftInfo.linkUrl)) {
				Intent intent = new Intent(activity,
						WebviewPageActivity.class);
				intent.putExtra("webview_url", giftInfo.linkUrl);
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);

			} else {
				if (isReceiving) {
					ToastUtil.show(activity, "礼包在领取中...");
					LogUtil.logObject("礼包在领取中。。。");
					return;
				}

				// Set before the task starts, so a second tap on any row hits the guard above.
				isReceiving = true;

				new ReceiveGiftTask().execute(giftInfo);
			}

		}

	}

	/**
	 * 获取礼包列表
	 * 
	 */
	class LoadGiftListTask extends AsyncTask<Void, Void, GiftInfo> {
		/**
		 * Runs off the UI thread; GiftInfo.parse turns the raw JSON into the list, and a null
		 * return leads to the no-data view.
		 */
		protected GiftInfo doInBackground(Void... params) {
			ApiClient2 apiClient = ApiClient2.getInstance(getContext());

			String json = apiClient.getGiftList();
			return GiftInfo.parse(json);
		}

		protected void onPostExecute(GiftInfo result) {
			if (result == null) {

				showNoData(getContext());

			} else {
				// 没数据
				boolean extraGiftsEmpty = false;

				boolean giftsEmpty;
				if (result.gifts == null || result.gifts.size() == 0) {
					giftsEmpty = true;
				} else {
					giftsEmpty = false;
				}

				// Clearing extraGifts makes extraGiftsEmpty always true. The no-data view therefore
				// shows exactly when gifts is null or empty.
				result.extraGifts = null;

				if (result.extraGifts == null || result.extraGifts.size() == 0) {
					extraGiftsEmpty = true;
				}

				if (giftsEmpty && extraGiftsEmpty) { // 禮包為空
					showNoData(getContext());
				} else {
					showGifts(getContext(), result);
				}
			}

		}
	}

	/**
	 * Inflates the no-data stub; reached for a null parse result or an empty gift list.
	 */
	private void showNoData(Context context) {
		viewStub = (ViewStub) findViewById(getResources().getIdentifier(
				"viewstub_no_data", "id", context.getPackageName()));
		viewStub.inflate();
	}

	/**
	 * Claims one gift by id in the background, then on the UI thread reads the response and shows
	 * the outcome in the shared dialog.
	 */
	class ReceiveGiftTask extends AsyncTask<GiftInfo, Void, String> {

		@Override
		protected String doInBackground(GiftInfo... params) {
			ApiClient2 apiClient = ApiClient2.getInstance(getContext());
			return apiClient.receiveGift(params[0].id);
		}

		protected void onPostExecute(String result) {
			try {
				// A null or non-JSON result throws here and lands in the catch, which shows a
				// network-failure toast.
				JSONObject json = new JSONObject(result);

				int code = json.getInt("code");

				// A nonzero code shows the failure dialog with an empty gift code, so its copy
				// button only dismisses.
				if (code != 0) {
					showResultDialog("", "礼包领取失败", "当前领取礼包人数比较多\n建议您稍后再试一次",
							"我知道了");
				} else {

					// parseGiftResult turns the raw response into a second JSON string. Status 0
					// shows the code as a fresh claim; any other status shows the same code with
					// the already-claimed message.
					result = ApiClient2.getInstance(getContext()).parseGiftResult(result);
					json = new JSONObject(result);

					int status = json.getInt("status");

					if (status == 0) {
						showCodeDialog(json.getString("code"));
					} else {
						showResultDialog(json.getString("code"), "您已经领取过该礼包",
								"礼包每人只能领取一个哦\n以下是您的礼包码", "复制礼包码");
					}

				}

				// isReceiving is cleared on every path, exceptions included, so a failed claim
				// does not block later taps.
				isReceiving = false;
			} catch (Exception e) {
				isReceiving = false;
				ToastUtil.show(getContext(), "网络异常, 礼包领取失败");
			} finally {
				isReceiving = false;
			}

		}

	}

	/**
	 * Always uses the fixed success title, content and copy label; the copy button later reads the
	 * code back from the dialog's code view.
	 */
	public void showCodeDialog(String code) {
		if (giftDialog == null) {
			giftDialog = new GiftDialog(getContext());
			giftDialog.setCopyCodeClick(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Trimmed before copying so surrounding spaces are not placed on the
					// clipboard.
					String giftCode = giftDialog.giftCodeView.getText()
							.toString().trim();

					// An empty code, as passed with the failure message, is not copied.
					if (!TextUtils.isEmpty(giftCode)) {
						ClipboardManager cmb = (ClipboardManager) getContext()
								.getSystemService(
										Context.CLIPBOARD_SERVICE);
						cmb.setText(giftCode);

						ToastUtil.show(getContext(), "复制内容：" + giftCode);
					}

					if (giftDialog != null && giftDialog.isShowing()) {
						giftDialog.dismiss();
					}
				}
			});
		}
		giftDialog.setCode(code);
		giftDialog.setTitle("领取成功");
		giftDialog.setContent("以下是您的礼包码");
		giftDialog.setCloseText("复制礼包码");
		giftDialog.show();
	}

	/**
	 * Fills the shared dialog with any title and content; a null closeText keeps whatever label
	 * the previous use set.
	 */
	public void showResultDialog(String code, String title, String content,
			String closeText) {
		if (giftDialog == null) {
			giftDialog = new GiftDialog(getContext());
			giftDialog.setCopyCodeClick(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					String giftCode = giftDialog.giftCodeView.getText()
							.toString();

					// With an empty code, as on the failure dialog, the button just closes the
					// dialog.
					if (TextUtils.isEmpty(giftCode)) {

						if (giftDialog != null && giftDialog.isShowing()) {
							giftDialog.dismiss();
						}
						return;
					}

					ClipboardManager cmb = (ClipboardManager) getContext()
							.getSystemService(
									Context.CLIPBOARD_SERVICE);
					cmb.setText(giftCode);

					ToastUtil.show(getContext(), "复制内容：" + giftCode);

					if (giftDialog != null && giftDialog.isShowing()) {
						giftDialog.dismiss();
					}
				}
			});
		}
		giftDialog.setCode(code);
		giftDialog.setTitle(title);
		giftDialog.setContent(content);

		if (closeText != null) {
			giftDialog.setCloseText(closeText);
		}

		giftDialog.show();
	}

	/**
	 * Must be called before a linked gift is clicked, since the listener builds its Intent from
	 * this activity.
	 */
	@Override
	public void setActivity(AccountActivity activity) {
		this.activity = activity;
	}

}
