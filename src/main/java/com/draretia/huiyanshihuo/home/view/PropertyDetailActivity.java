/*
 * Lists the attribute values passed in and returns the one the user picks with result code 4. The
 * extra key for both input and output is the empty string. Choosing the entry named "其他" (other)
 * opens a text-input dialog instead, and the typed text is returned as a new AttrValues carrying
 * that entry's attribute ID. The dialog is built once in onCreate and then shown or dismissed as
 * needed.
 */
package com.draretia.huiyanshihuo.home.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ViewHolder;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class PropertyDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.listview)
    private ListView listview;
    private CommonAdapter<AttrValues> adapter;
    private ArrayList<AttrValues> list;
    private Dialog pd;
    private ArrayList<AttrValues> deliv;
    private EditText et_label;
    /**
     * Set only when the "other" entry is tapped, and read when that dialog's input is confirmed.
     */
    private String qitaAttrValueID;//添加其他属性值需要的属性id

    /**
     * Only builds the dialog and wires its buttons to this activity's onClick; nothing is shown
     * until an "other" entry is tapped.
     */
    private void showDialog() {
        pd = new Dialog(this, R.style.mydialog);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_add_goods, null);
        et_label = (EditText) v.findViewById(R.id.et_label);
        TextView tv_pdTitle = (TextView) v.findViewById(R.id.tv_pdTitle);
        tv_pdTitle.setText("请输入其它");
        v.findViewById(R.id.btn_yes).setOnClickListener(this);
        v.findViewById(R.id.btn_no).setOnClickListener(this);
        pd.setContentView(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_detail);
        ViewUtils.inject(this);
        // A missing extra gives null, and the list then stays empty rather than failing.
        deliv = getIntent().getParcelableArrayListExtra("");
        // Must run before any item click, since the click handler shows pd.
        showDialog();
        list = new ArrayList<>();
        if (deliv != null) list.addAll(deliv);
        adapter = new CommonAdapter<AttrValues>(this, list, R.layout.item_tv) {
            @Override
            public void convert(ViewHolder helper, AttrValues item) {
                helper.setText(R.id.tv, item.getName());
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                AttrValues item = list.get(pos);
                if ("其他".equals(item.getName())) {
                    qitaAttrValueID = item.getAttributeID();
                    pd.show();
                } else {
                    Intent i = new Intent();
                    i.putExtra("", list.get(pos));
                    // Result code 4 plus the "" extra is what the caller reads for a chosen value;
                    // the same pair is used for typed input.
                    setResult(4, i);
                    finish();
                }
            }
        });
    }

    /**
     * Only back is bound through the annotation; btn_yes and btn_no arrive here because showDialog
     * registers this activity as their listener.
     */
    @OnClick({R.id.back})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_yes:
                String input = et_label.getText().toString();
                // Empty input keeps the dialog open with a prompt instead of returning a blank
                // value.
                if (TextUtils.isEmpty(input)) {
                    CommonUtils.showMyToast(activity, "请输入内容");
                } else {
                    pd.dismiss();
                    Intent i1 = new Intent();
                    AttrValues av=new AttrValues(input);
                    av.setAttributeID(qitaAttrValueID);
                    i1.putExtra("", av);
                    setResult(4, i1);
                    finish();
                }
                break;
            case R.id.btn_no:
                pd.dismiss();
                break;
        }

    }
}
