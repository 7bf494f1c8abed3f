/*
 * Lists nearby addresses parsed from the JSON in the "result" extra and returns a chosen position
 * and area id with result code Contants.RESULTCODE_XIAOQU_LIST. processData parses the JSON with
 * Gson into SupeiIndexGoods, copies each address into list at the same index as its entry in
 * areaDtolinkedList, and preselects the first entry. Tapping a row returns that row right away.
 * Save returns the current values, and back finishes without setting a result.
 */
package com.galsavan.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.SupeiIndexGoods;
import com.galsavan.utils.Contants;

import java.util.ArrayList;
import java.util.List;

public class XiaoquListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private int xiaoqu_position;
	private List<String> list;
	private ListView lv_xiaoqu_list;
	private List<SupeiIndexGoods.RoundArea> areaDtolinkedList;
	private Gson gson;
	private TextView tv_position;
	private int areaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_xiaoqu);
		gson = new Gson();
		list = new ArrayList<String>();
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.iv_back);
		RelativeLayout rl_save = (RelativeLayout) findViewById(R.id.rl_save);
		tv_position = (TextView) findViewById(R.id.tv_position);
		lv_xiaoqu_list = (ListView) findViewById(R.id.lv_xiaoqu_list);

		String result = getIntent().getStringExtra("result");
		// -1 remains when the extra is empty or parsing fails, so in that case save returns area
		// id -1 with position 0.
		areaId = -1;
		if (!TextUtils.isEmpty(result)) {
			processData(result);
		} else {
			tv_position.setText("无法获取你的位置信息");
		}

		iv_back.setOnClickListener(this);
		rl_save.setOnClickListener(this);
		lv_xiaoqu_list.setOnItemClickListener(this);
	}

	private void processData(String result) {
		try {
			SupeiIndexGoods supeiIndexGoods = gson.fromJson(result,
					SupeiIndexGoods.class);
			// A reply without data or without the area list shows the location message and sets no
			// adapter.
			if (supeiIndexGoods.data == null
					|| supeiIndexGoods.data.roundAreaDtolinkedList == null) {
				tv_position.setText("无法获取你的位置信息");
				return;
			}
			areaDtolinkedList = supeiIndexGoods.data.roundAreaDtolinkedList;
			for (int i = 0; i < areaDtolinkedList.size(); i++) {
				// Adding at index i keeps list positions equal to areaDtolinkedList positions,
				// which onItemClick relies on.
				list.add(i, areaDtolinkedList.get(i).address);
			}
			// An empty area list throws here; the catch below then shows the location message and
			// areaId stays -1.
			areaId = areaDtolinkedList.get(0).areaId;
			tv_position.setText("当前位置：" + list.get(0));
			lv_xiaoqu_list
					.setAdapter(new ArrayAdapter<String>(this,
							R.layout.xiaoqulist_item, R.id.tv_list_itm, list));
		} catch (Exception e) {
			tv_position.setText("无法获取你的位置信息");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_save:
			Intent intent1 = new Intent();
			// Tapping a row already finishes the screen, so save always returns position 0
			// together with the first area's id, or -1 when nothing was parsed.
			intent1.putExtra("xiaoqu_position", xiaoqu_position);
			intent1.putExtra("xiaoqu_areaid", areaId);
			setResult(Contants.RESULTCODE_XIAOQU_LIST, intent1);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without parsed areas there is no id to return, so a tap is ignored.
		if (areaDtolinkedList == null) {
			return;
		}
		xiaoqu_position = position;
		areaId = areaDtolinkedList.get(position).areaId;
		Intent intent = new Intent();
		tv_position.setText("当前位置：" + list.get(position));
		intent.putExtra("xiaoqu_position", xiaoqu_position);
		intent.putExtra("xiaoqu_areaid", areaId);
		setResult(Contants.RESULTCODE_XIAOQU_LIST, intent);
		finish();
	}
}
