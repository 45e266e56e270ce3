/*
 * Shows a cart built in code from sample rows: three shop groups, each made of one "tag" header
 * map and two "orders" item maps with unit price 20. Rows are plain maps keyed by strings, and the
 * adapter reports changes as a boolean array indexed like list. Three things are kept in step:
 * each map's "isChecked", the select-all box and the running integer total money. Add and minus
 * adjust money by one unit price, and checking an item adds or subtracts its price. Select-all and
 * tag toggles recompute the total from scratch.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.adapter.ShoppingTrolleyAdapter;
import com.midalor.app.MyBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.LogUtils;

public class ShoppingTrolleyActivity extends MyBaseActivity implements View.OnClickListener{
    private ListView listView;
    private List<Map<String,Object>> list;
    private ShoppingTrolleyAdapter adapter;
    private CheckBox selectAllBtn;
    private TextView totalMoneyTv,payBtn;
    /*是否全选标志位*/
    private boolean isclick;
    /**
     * A whole-number total, since prices are stored as Integer. Incremental updates rely on it
     * matching the checked rows at all times.
     */
    private int money;
    @Override
    protected int setContent() {
        return R.layout.activity_shopping_trolley;
    }

    @Override
    protected String setTitleStr() {
        return "购物车";
    }

    @Override
    protected void getContent(View view) {
        listView= (ListView) view.findViewById(R.id.my_orders_listView);
        selectAllBtn= (CheckBox) view.findViewById(R.id.select_all_btn);
        totalMoneyTv= (TextView) view.findViewById(R.id.total_money_tv);
        payBtn= (TextView) view.findViewById(R.id.pay_btn);
        initData();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

        }

    }

    private void initData(){
        // Registered before list exists, but it only runs on a click, after initData has built the
        // list and adapter.
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                money=0;
                // A CheckBox toggles before its click listener runs, so isclick is the opposite of
                // the box's new state. Every row, tags included, is set to the new state.
                isclick=!selectAllBtn.isChecked();
                for(int i=0;i<list.size();i++){
                    list.get(i).put("isChecked",!isclick);
                }
                // Box now unchecked: the total stays 0. Box now checked: the total is the sum of
                // all item prices, which for the initial data is 6 items × 20 = 120.
                if(isclick){
                    isclick=false;
                }else{
                    isclick=true;
                    for(int i=0;i<list.size();i++){
                        // Tag rows have no "price" key, so they are skipped. Reading one would
                        // fail the int cast on null.
                        if(!list.get(i).get("type").equals("tag")){
                            int price = (int) list.get(i).get("price");
                            money+=price;
                        }
                    }
                }
                totalMoneyTv.setText("合计：¥"+money);
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        });
        list=new ArrayList<>();
        // Only i = 0 satisfies i % 3 == 0 in this loop, so each group is one tag row followed by
        // two items with goods codes "0011" and "0012".
        for(int i=0;i<3;i++){
            Map<String,Object> map;
            if(i%3==0){//种类的标签
                map=new HashMap<>();
                map.put("type","tag");
                map.put("shopCode","001");
                map.put("shopName","黄焖鸡");
                map.put("isChecked",false);
            }else {//具体的项
                map=new HashMap<>();
                map.put("type","orders");
                map.put("isChecked",false);
                map.put("shopCode", "001");
                map.put("shopName", "黄焖鸡");
                map.put("goods", "001" + i);
                map.put("goodsName", "大份黄焖鸡");
                map.put("goodsimg", "http://p4.so.qhimg.com/bdr/_240_/t01aac26caebd9091de.jpg");
                map.put("price", 20);
                map.put("unit_price", 20);
                map.put("num", 1);
                map.put("des", "多加点肉");
            }
            list.add(map);
        }
        for(int i=0;i<3;i++){
            Map<String,Object> map;
            if(i%3==0){
                map=new HashMap<>();
                map.put("type","tag");
                map.put("shopCode","002");
                map.put("shopName","黄焖鸡");
                map.put("isChecked",false);
            }else {
                map=new HashMap<>();
                map.put("type","orders");
                map.put("isChecked",false);
                map.put("shopCode", "002");
                map.put("shopName", "黄焖鸡");
                map.put("goods", "002" + i);
                map.put("goodsName", "大份黄焖鸡");
                map.put("goodsimg", "http://p0.so.qhimg.com/bdr/_240_/t0145d1b703f16d15e5.jpg");
                map.put("price", 20);
                map.put("unit_price", 20);
                map.put("num", 1);
                map.put("des", "多加点肉");
            }
            list.add(map);
        }
        for(int i=0;i<3;i++){
            Map<String,Object> map;
            if(i%3==0){
                map=new HashMap<>();
                map.put("type","tag");
                map.put("shopCode","003");
                map.put("shopName","黄焖鸡");
                map.put("isChecked",false);
            }else {
                map=new HashMap<>();
                map.put("type","orders");
                map.put("isChecked",false);
                map.put("shopCode", "003");
                map.put("shopName", "黄焖鸡");
                map.put("goods", "003" + i);
                map.put("goodsName", "大份黄焖鸡");
                map.put("goodsimg", "http://p3.so.qhimg.com/bdr/_240_/t017d662985ab8e5dcd.jpg");
                map.put("price", 20);
                map.put("unit_price", 20);
                map.put("num", 1);
                map.put("des", "多加点肉");
            }
            list.add(map);
        }
        adapter=new ShoppingTrolleyAdapter(this,list);
        listView.setAdapter(adapter);
        // Copies the adapter's check states into the maps first. Select-all ends up ticked only
        // when every row, tag rows included, is checked.
        adapter.setAddlistener(new ShoppingTrolleyAdapter.AddNumListener() {
            @Override
            public void add(boolean[] shopChecked, int position,boolean isChecked) {
                int count=0;
                for(int i=0;i<list.size();i++){
                    list.get(i).put("isChecked",shopChecked[i]);
                    if(shopChecked[i]){
                        count+=1;
                    }
                }
                if(count==list.size()){
                    selectAllBtn.setChecked(true);
                }else {
                    selectAllBtn.setChecked(false);
                }
                LogUtils.e("增加");
                // The count grows by one and the row price becomes unit_price × num, so unit 20
                // with num going from 1 to 2 gives price 40. money grows by one unit price only
                // when this row is checked.
                int num= (int) list.get(position).get("num");
                num++;

                list.get(position).put("num",num);
                int unitprice= (int) list.get(position).get("unit_price");
                list.get(position).put("price",unitprice*num);

                if(isChecked){
                    money+=unitprice;
                }
                totalMoneyTv.setText("合计：¥"+money);
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        });
        // Mirrors the add listener, taking one unit off the count, the row price and, if checked,
        // the total.
        adapter.setMinusListener(new ShoppingTrolleyAdapter.MinusNumListener() {
            @Override
            public void minus(boolean[] shopChecked,int position,boolean isChecked) {
                int count=0;
                for(int i=0;i<list.size();i++){
                    list.get(i).put("isChecked",shopChecked[i]);
                    if(shopChecked[i]){
                        count+=1;
                    }
                }
                if(count==list.size()){
                    selectAllBtn.setChecked(true);
                }else {
                    selectAllBtn.setChecked(false);
                }

                LogUtils.e("减少");
                int num= (int) list.get(position).get("num");
                num--;

                list.get(position).put("num",num);
                int unitprice= (int) list.get(position).get("unit_price");
                list.get(position).put("price",unitprice*num);
                if(isChecked){
                    money-=unitprice;
                }
                totalMoneyTv.setText("合计：¥"+money);
                // When the count reaches 0 the row is dropped after the total is shown, which
                // shifts the positions of all later rows by one.
                if(num==0){
                    list.remove(position);
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        });
        // Receives the full check-state array plus the toggled row and its new state.
        adapter.setCheckChangListener(new ShoppingTrolleyAdapter.CheckChangListener() {
            @Override
            public void onChang(boolean[] shopChecked,int position,boolean isCheck) {
                String type1= (String) list.get(position).get("type");
                LogUtils.e("type1:"+type1);
                int num=0;
                for(int i=0;i<list.size();i++){
                    list.get(i).put("isChecked",shopChecked[i]);
                    if(shopChecked[i]){
                        num+=1;
                    }
                }
                if(num==list.size()){
                    selectAllBtn.setChecked(true);
                }else{
                    selectAllBtn.setChecked(false);
                }
                // A tag toggle can change many items at once, so the total is rebuilt from every
                // checked item row, using the states just copied in.
                if(type1.equals("tag")){
                    money=0;
                    for(int i=0;i<list.size();i++){
                        String type= (String) list.get(i).get("type");
                        if(((boolean) list.get(i).get("isChecked"))&&!type.equals("tag")){
                            int price = (int) list.get(i).get("price");
                            LogUtils.e("money:"+money+"   price:"+price);
                            money+=price;
                        }
                    }
                }else{
                    LogUtils.e("money:"+money);
                    // An item toggle adjusts the total by that row's current price, which already
                    // includes its count. For example, an unchecked row at price 40 takes 40 off.
                    int price = (int) list.get(position).get("price");
                    if(isCheck){
                        money+=price;
                    }else{
                        money-=price;
                    }
                }
                totalMoneyTv.setText("合计：¥"+money);
            }
        });
    }
}
