/*
 * Shows a chart page bundled with the app in a WebView and, when the button is pressed, tells that
 * page which server address to load its data from. The address comes from the app's saved server
 * host and port, followed by the part of the "URL" extra from its first slash onward. For some
 * servers it also calls a second script function to extend the chart.
 */
package com.ralmelio.iliad.ztsv;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ralmelio.iliad.newstandard.actitvity.InitActivity;

public class CheckPieActivity extends InitActivity implements View.OnClickListener {
	private WebView chartshow_wb;
	private Button piechart_bt;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pie_hidden);
		// Needs a non-null value containing a slash by the time the button is pressed, since
		// onClick cuts it at its first slash.
		url = getIntent().getStringExtra("URL");
		initView();
	}
	
	
	
	@SuppressLint("SetJavaScriptEnabled") private void initView(){
		piechart_bt = (Button)findViewById(R.id.btn_pie);
		piechart_bt.setOnClickListener(this);   
		chartshow_wb = (WebView)findViewById(R.id.chartshow_wb);
		chartshow_wb.getSettings().setAllowFileAccess(true);
		chartshow_wb.getSettings().setJavaScriptEnabled(true);  
	    // JavaScript is enabled before this page loads, so pageLoad and UIChartExtend in onClick
	    // can run on it.
	    chartshow_wb.loadUrl("file:///android_asset/echart/checkpieechart.html");
	}
	 
	 
	@Override
	protected void onStart() { 
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_pie){
			String path = mApp.getServerIp() + ":" + mApp.getServerPort();
			// For example, host:port "h:80" and url "x/report?id=3" give
			// pageLoad('h:80/report?id=3').
			chartshow_wb.loadUrl("javascript:pageLoad('"+path+url.substring(url.indexOf("/"))+"');");
			// this server needs no chart extension
			if(path.equals("192.168.2.205:7046")){
				
			}
			else if(path.startsWith("203.0.113.10:")){
				// For this server, on any port, the extension is pointed at a host other than the one
				// matched.
				chartshow_wb.loadUrl("javascript:UIChartExtend('.main-chart','203.0.113.11:8011');");
			}
			else if(path.equals("10.96.128.222:8082")){
				chartshow_wb.loadUrl("javascript:UIChartExtend('.main-chart','10.96.128.222:8082');");
			}
		}
	}	


 
	 
}
