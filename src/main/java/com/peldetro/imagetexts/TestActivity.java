/*
 * Test screen for the colortest layout: it sets a ColorAdapter on the GridView and passes it 21
 * color resource IDs in the order listed.
 */
package com.peldetro.imagetexts;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

public class TestActivity extends Activity{
	GridView gridview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colortest);
		gridview=(GridView)findViewById(R.id.gridview);
		int []color={R.color.blue,R.color.red,R.color.green,R.color.yellow,R.color.white,R.color.black,R.color.purple,R.color.pink,R.color.beige,R.color.violet,R.color.silver,R.color.peru,R.color.sienna,R.color.palegreen,R.color.darkseagreen,R.color.gray,R.color.chartreuse,R.color.indigo,R.color.royalblue,R.color.cyan,R.color.teal};
		gridview.setAdapter(new ColorAdapter(this,color));
	}
}
