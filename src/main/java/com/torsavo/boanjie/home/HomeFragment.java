/*
 * Builds the home tab: when the view is created it sends three separate POST requests, for
 * banners, notices and a finance list. Each callback parses its JSON with Gson and fills its own
 * part of the screen. The first project in the finance list drives the featured-offer panel and
 * supplies orderId, which the invest button later passes to the project detail screen. Banner
 * autoplay follows the fragment's resume and pause, but only after a banner response has set the
 * banner up. Pull-to-refresh sends all three requests again after a two-second delay.
 */
package com.torsavo.boanjie.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.NumberUtils;
import com.torsavo.boanjie.util.BigDecimalUtils;
import com.torsavo.boanjie.util.SpanUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.base.LoadingFragment;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.manager_finance.ProjectDetailsActivity;
import com.torsavo.boanjie.model.BannerBean;
import com.torsavo.boanjie.model.FinanceListBean;
import com.torsavo.boanjie.model.NoticeBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.BannerImageLoader;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.CustomSwipeRefreshLayout;
import com.torsavo.boanjie.widget.NoticeView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends LoadingFragment
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

  private Banner banner;
  private TextView biaoTimeText;
  private TextView balanceText;
  private TextView earningsRateTitleText;
  private TextView annualEarningsText;
  private TextView noBiaoTipText;
  private TextView investmentAmountText;
  private CustomSwipeRefreshLayout swipeRefreshLayout;
  private Button investButton;
  private ImageView biaoTypeImage;
  private LinearLayout moneyLayout;
  private View rootView;
  /**
   * Order id of the first listed project. It stays empty until a finance list arrives, and the
   * invest button does nothing while it is empty.
   */
  private String orderId = "";
  /**
   * Becomes true once showBanners has configured the banner. The banner field is only looked up
   * there, so onResume and onPause check this flag before touching it.
   */
  private boolean bannerShowing = false;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The root view is kept because showBanners and showNotices look up their views from it later,
    // inside network callbacks.
    rootView = inflater.inflate(R.layout.fragment_index, container, false);
    bindViews(rootView);
    return rootView;
  }

  private void bindViews(View view) {
    biaoTypeImage = (ImageView) view.findViewById(R.id.img_home_biao_type);
    biaoTimeText = (TextView) view.findViewById(R.id.tv_biao_time);
    noBiaoTipText = (TextView) view.findViewById(R.id.tv_no_biao_tip);
    earningsRateTitleText = (TextView) view.findViewById(R.id.tv_title_earnings_rate);
    moneyLayout = (LinearLayout) view.findViewById(R.id.ly_money);
    annualEarningsText = (TextView) view.findViewById(R.id.tv_annual_earnings_num);
    balanceText = (TextView) view.findViewById(R.id.tv_balance);
    investmentAmountText = (TextView) view.findViewById(R.id.tv_investment_amount);
    investButton = (Button) view.findViewById(R.id.bt_right_invest);
    investButton.setOnClickListener(this);

    LinearLayout securityLayout = (LinearLayout) view.findViewById(R.id.ll_security);
    securityLayout.setOnClickListener(this);
    LinearLayout inviteFriendsLayout = (LinearLayout) view.findViewById(R.id.ll_invite_friends);
    inviteFriendsLayout.setOnClickListener(this);
    LinearLayout aboutUsLayout = (LinearLayout) view.findViewById(R.id.ll_about_us);
    aboutUsLayout.setOnClickListener(this);

    swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    swipeRefreshLayout.setOnRefreshListener(this);

    // Requests start as soon as every field above is bound, so each callback can rely on those
    // views being present.
    loadAllData();
  }

  private void loadAllData() {
    loadBanners();
    loadNotices();
    loadFinanceList();
  }

  @Override public void onResume() {
    super.onResume();
    if (bannerShowing) banner.startAutoPlay();
  }

  @Override public void onPause() {
    super.onPause();
    if (bannerShowing) banner.stopAutoPlay();
  }

  /**
   * Asks for one page of at most eight projects from offset 0; only the first entry is ever shown.
   */
  private void loadFinanceList() {
    JSONObject param = new JSONObject();
    try {
      param.put("limit", 8);
      param.put("start", 0);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    ApiClient.post(context, param.toString(), ApiUrls.FINANCE_LIST, new ResponseCallback() {
      @Override public void onFailure(Exception exception) {
        // A failure only dismisses the loading dialog, and the panel keeps whatever it showed
        // before.
        dismissDialog();
      }

      @Override public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
          FinanceListBean listBean = new Gson().fromJson(response, FinanceListBean.class);
          if (listBean != null) {
            // A reply counts only when isSuccess is true and the status code is "00". Any other
            // reply is dropped silently here. A successful reply that has no project data shows
            // the server message as a toast.
            if (listBean.isSuccess() && listBean.getResponseStatus().getCode().equals("00")) {
              if (listBean.getProjects() != null && listBean.getProjects().getData() != null) {
                showFinanceInfo(listBean);
              } else {
                ToastUtils.show(listBean.getResponseStatus().getMessage());
              }
            }
          }
        }
      }
    });
  }

  /**
   * Banner request failures are ignored, so the banner stays unconfigured, bannerShowing stays
   * false and autoplay is never started.
   */
  private void loadBanners() {
    JSONObject param = new JSONObject();
    try {
      param.put("status", 1);
      param.put("platform", 2);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    ApiClient.post(context, param.toString(), ApiUrls.BANNER_LIST, new ResponseCallback() {
      @Override public void onFailure(Exception exception) {
      }

      @Override public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
          BannerBean bannerBean = new Gson().fromJson(response, BannerBean.class);
          if (bannerBean != null) {
            // Unlike the finance list, a non-success banner reply shows the server message.
            if (bannerBean.isSuccess() && bannerBean.getResponseStatus().getCode().equals("00")) {
              if (bannerBean.getBannerList() != null) {
                showBanners(bannerBean.getBannerList());
              }
            } else {
              ToastUtils.show(bannerBean.getResponseStatus().getMessage());
            }
          }
        }
      }
    });
  }

  /**
   * Picture URLs are collected in list order, so a click position indexes straight back into
   * banners.
   */
  private void showBanners(final List<BannerBean.BannerListBean> banners) {
    bannerShowing = true;
    List<String> pictureUrls = new ArrayList<>();
    for (int i = 0; i < banners.size(); i++) {
      pictureUrls.add(banners.get(i).getPic_url());
    }
    banner = (Banner) rootView.findViewById(R.id.banner);
    banner.setBannerStyle(1);
    //设置图片加载器
    banner.setImageLoader(new BannerImageLoader());
    //设置banner动画效果
    banner.setBannerAnimation(Transformer.Default);
    //设置自动轮播
    banner.isAutoPlay(true);
    //设置轮播时间
    banner.setDelayTime(2000);
    //设置指示器位置（当banner模式中有指示器时）
    banner.setIndicatorGravity(6);
    banner.setViewPagerIsScroll(true);

    banner.setOnBannerListener(new OnBannerListener() {
      @Override public void OnBannerClick(int position) {
        // A click opens a web page only when the item exists and has both a jump path and a name.
        // The jump path is appended to ApiUrls.BASE_URL, so it must be relative.
        if (banners.size() > position && banners.get(position) != null && !TextUtils.isEmpty(
            banners.get(position).getJump_url()) && !TextUtils.isEmpty(banners.get(position).getBanner_name())) {
          Html5Activity.start(HomeFragment.this.getActivity(), ApiUrls.BASE_URL + banners.get(position).getJump_url(),
              banners.get(position).getBanner_name());
        }
      }
    });

    banner.setImages(pictureUrls);
    banner.start();
  }

  /**
   * Keeps only non-null notices whose titles are non-empty, trimmed. An empty title list is still
   * passed on to showNotices.
   */
  private void loadNotices() {
    JSONObject param = new JSONObject();
    try {
      param.put("announcementType", 1);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    ApiClient.post(context, param.toString(), ApiUrls.ANNOUNCEMENT_LIST, new ResponseCallback() {
      @Override public void onFailure(Exception exception) {
      }

      @Override public void onSuccess(String response) {
        if (!TextUtils.isEmpty(response)) {
          NoticeBean noticeBean = new Gson().fromJson(response, NoticeBean.class);
          if (noticeBean != null) {
            if (noticeBean.isSuccess() && noticeBean.getResponseStatus().getCode().equals("00")) {
              if (noticeBean.getAnnouncementEoList() != null) {
                List<String> titles = new ArrayList<>();
                for (int i = 0; i < noticeBean.getAnnouncementEoList().size(); i++) {
                  if (noticeBean.getAnnouncementEoList().get(i) != null) {
                    if (!TextUtils.isEmpty(noticeBean.getAnnouncementEoList().get(i).getTitle())) {
                      titles.add(noticeBean.getAnnouncementEoList().get(i).getTitle().trim());
                    }
                  }
                }
                showNotices(titles);
              }
            }
          }
        }
      }
    });
  }

  /**
   * Fills the featured panel from the first project only. Order status 5 on that project selects
   * the full display. An empty list, a null first entry or any other status selects the sold-out
   * layout.
   */
  private void showFinanceInfo(FinanceListBean financeListBean) {
    if (financeListBean.getProjects() != null
        && financeListBean.getProjects().getData() != null) {
      List<FinanceListBean.ProjectsBean.DataBean> dataBeans =
          financeListBean.getProjects().getData();

      if (dataBeans.size() > 0 && dataBeans.get(0) != null) {
        // orderId is taken from the first project whatever its status, so it can be set even while
        // the sold-out layout disables the button.
        orderId = dataBeans.get(0).getOrderId();
      }
      if (dataBeans.size() > 0 && dataBeans.get(0) != null && dataBeans.get(0).getOrderStatus() == 5) {
        annualEarningsText.setVisibility(View.VISIBLE);
        biaoTimeText.setVisibility(View.VISIBLE);
        noBiaoTipText.setVisibility(View.INVISIBLE);
        earningsRateTitleText.setVisibility(View.VISIBLE);
        moneyLayout.setVisibility(View.VISIBLE);

        double baseRate = dataBeans.get(0).getBaseRate();
        double rewardRate;
        String rewardRateString = "";

        // Subject types 1 and 2 show the hot icon and type 3 the new icon. Type 1 adds no extra
        // rate, type 2 uses the activity rate and type 3 the novice rate. Any other type leaves
        // the icon as it was and the extra rate empty.
        if (dataBeans.get(0).getSubjectType() == 1) {
          biaoTypeImage.setVisibility(View.VISIBLE);
          biaoTypeImage.setImageResource(R.mipmap.hot);
          rewardRateString = "";
        } else if (dataBeans.get(0).getSubjectType() == 2) {
          biaoTypeImage.setVisibility(View.VISIBLE);
          biaoTypeImage.setImageResource(R.mipmap.hot);
          rewardRate = BigDecimalUtils.multiply(dataBeans.get(0).getActivityRate(), 100.00);
          rewardRateString = NumberUtils.formatFixed(rewardRate, 1);
        } else if (dataBeans.get(0).getSubjectType() == 3) {
          biaoTypeImage.setVisibility(View.VISIBLE);
          biaoTypeImage.setImageResource(R.mipmap.new_icon);
          rewardRate = BigDecimalUtils.multiply(dataBeans.get(0).getNoviceRate(), 100.00);
          rewardRateString = NumberUtils.formatFixed(rewardRate, 1);
        }

        String rewardRateEnd;
        // An empty or zero extra rate leaves just "%". Otherwise, an activity rate of 0.02 times
        // 100 gives 2.0, and with one decimal the suffix reads "%+2.0%".
        if (rewardRateString.equals("0.0") || rewardRateString.equals("")) {
          rewardRateEnd = "%";
        } else {
          rewardRateEnd = "%" + "+" + rewardRateString + "%";
        }

        // Remaining amount is total minus current with two decimals; for example, 10000 total and
        // 2500 current read 剩余7500.00元.
        balanceText.setText("剩余" + NumberUtils.formatFixed(
            BigDecimalUtils.subtract(dataBeans.get(0).getTotalMoney(), dataBeans.get(0).getCurrentMoney()), 2)
            + "元");
        investmentAmountText.setText("起投1.00元");
        biaoTimeText.setText(dataBeans.get(0).getInvestPeriod() + "天期限");

        // The base rate is shown as a percentage at double size, followed by the suffix at normal
        // size, both in the same colour. A base of 0.08 with the suffix above reads 8.0%+2.0%.
        annualEarningsText.setText(SpanUtils.newBuilder(
            NumberUtils.formatFixed(BigDecimalUtils.multiply(baseRate, 100.00), 1))
            .setForegroundColor(Color.parseColor("#fe7657"))
            .setRelativeSize(2f)
            .append(rewardRateEnd)
            .setRelativeSize(1f)
            .setForegroundColor(Color.parseColor("#fe7657"))
            .build());

        investButton.setText("立即投标");
        // Clickable is restored here because the sold-out branch may have cleared it on an earlier
        // load.
        investButton.setClickable(true);
        investButton.setBackgroundResource(R.drawable.shape_home_bid_down);
      } else {
        biaoTypeImage.setVisibility(View.INVISIBLE);
        biaoTimeText.setVisibility(View.INVISIBLE);
        annualEarningsText.setVisibility(View.INVISIBLE);
        earningsRateTitleText.setVisibility(View.INVISIBLE);
        noBiaoTipText.setVisibility(View.VISIBLE);
        moneyLayout.setVisibility(View.INVISIBLE);

        annualEarningsText.setText(SpanUtils.newBuilder("投资太火爆,本轮的标抢购完毕 \n 稍后上新标,请耐心等待,如有不便敬请谅解")
            .setRelativeSize(0.5f)
            .setForegroundColor(Color.parseColor("#666666"))
            .build());
        balanceText.setText("剩余0.00元");
        investmentAmountText.setText("起投100元");
        investButton.setText("已售罄");
        // With clickable false, taps no longer reach onClick, so the orderId kept from this list
        // does not open details.
        investButton.setClickable(false);
        investButton.setBackgroundResource(R.drawable.shape_un_home_bid_down);
      }
    }
  }

  /**
   * Looks up the notice view again on each call and restarts flipping with the new titles.
   */
  private void showNotices(List<String> list) {
    NoticeView noticeView = (NoticeView) rootView.findViewById(R.id.noticeView);
    noticeView.setNotices(list);
    noticeView.setOnNoticeClickListener(new NoticeView.NoticeClickListener() {
      @Override public void onNoticeClick(int position, String desc) {
      }
    });
    noticeView.startFlipping();
  }

  /**
   * After two seconds all three requests are sent again. The spinner is cleared right after
   * loadAllData returns, not when the callbacks run.
   */
  @Override public void onRefresh() {
    swipeRefreshLayout.postDelayed(new Runnable() {
      @Override public void run() {
        loadAllData();
        swipeRefreshLayout.setRefreshing(false);
      }
    }, 2000);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bt_right_invest:
        Intent intent = new Intent(context, ProjectDetailsActivity.class);
        // Before a finance list has set orderId, the tap is ignored rather than opening details
        // without an id.
        if(!TextUtils.isEmpty(orderId)) {
          intent.putExtra("orderId", orderId);
          startActivity(intent);
        }
        break;
      case R.id.ll_about_us:
        Html5Activity.start(context, ApiUrls.ABOUT_US, getString(R.string.about_us));
        break;
      case R.id.ll_security:
        Html5Activity.start(context, ApiUrls.SECURITY, getString(R.string.security));
        break;
      case R.id.ll_invite_friends:
        // Invite friends opens with an empty title, while the other two pages use string
        // resources.
        Html5Activity.start(context, ApiUrls.INVITE_FRIENDS, "");
        break;
    }
  }
}
