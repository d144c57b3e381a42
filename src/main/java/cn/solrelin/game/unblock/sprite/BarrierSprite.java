/*
 * Places a fixed barrier at grid cell (iX, iY), converting to pixels as margin plus cell index
 * times grid width, all scaled by density; its bitmap is arrBmp[1].
 */
package cn.solrelin.game.unblock.sprite;

import android.graphics.Bitmap;

import cn.solrelin.game.unblock.ChuCheKuApp;
import cn.solrelin.game.unblock.activity.GameActivity;

public class BarrierSprite {
	private GameActivity _act;

	public float _fX;
	public float _fY;
	
	public BarrierSprite(int iX,int iY,GameActivity act)
	{
		_fX = ChuCheKuApp.LAYOUT_MARGIN_LEFT * act.fDensity + (ChuCheKuApp.WIDTH_GRID * act.fDensity) * iX;
		_fY = ChuCheKuApp.LAYOUT_MARGIN_TOP * act.fDensity + (ChuCheKuApp.WIDTH_GRID * act.fDensity) * iY; 
		
		_act = act;
	}
	
	public Bitmap getSprite()
	{
		return _act.arrBmp[1];
	} 
}
