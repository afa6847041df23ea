package net.brinetia.fzair.air;

import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseActivity;

/**
 * 退改签规则详情
 */
public class LimitConditionActivity extends BaseActivity {
	private TextView ruleText;
	private RelativeLayout rootLayout;

	@Override
	protected int getLayoutResId() {
		// 设置窗口请求样式，无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		return R.layout.activity_air_flight_ticket_info;
	}

	@Override
	protected void initView() {
		ruleText = (TextView) findViewById(R.id.tv_rule);
		rootLayout = (RelativeLayout) findViewById(R.id.ll_layout);
		
		// 从Intent中获取退改签规则字符串
		String rule = getIntent().getStringExtra("rule");
		// Null and empty input both leave the text blank.
		if (rule != null && !"".equals(rule)) {
			// The rule text arrives with HTML line breaks and "&nbsp" marks; these become newlines
			// and tabs for a plain TextView.
			rule = rule.replace("<br/>", "\n").replace("</br>", "\n")
					.replace("&nbsp", "\t");
			ruleText.setText(rule);
		} else
			ruleText.setText("");

		// 点击外部返回上层页面
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
