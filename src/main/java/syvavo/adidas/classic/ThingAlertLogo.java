/*
 * Shows a touchable alert logo that fades in while showAlert is true and, when tapped, opens the
 * Gmail or SMS app depending on its current texture. update raises blendAmount while an alert is
 * shown, and render skips drawing until blendAmount is above zero. renderAdditions passes
 * blendAmount and the two team colours to the shader on each draw. A tap resets both fields, so
 * the logo stays hidden until showAlert is set again.
 */
package syvavo.adidas.classic;

import android.view.MotionEvent;

import valrarix._syvavo.GMailCheckTask;
import valrarix._syvavo.SMSCheckTask;
import valrarix._engine30.AppContext;
import valrarix._engine30.GL20;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector4;

public class ThingAlertLogo extends Thing{

	public float blendAmount = 0.0f;
	
	public boolean showAlert = false;
	
	/**
	 * These stay null until setTeamColors is called.
	 */
	private Vector4 color0;
	private Vector4 color1;
	
	public ThingAlertLogo( )
	{
		texName = "alert_sms";
		meshName = "center_logo_mesh";
		shaderName = "rg_teamcolors";
		touch_isTouchable = true;
		touch_radius =  0.5f;
		
		renderAdditions = new Thing.RenderAdditions(){

			@Override
			public void renderAdditions(RenderManager rm, ShaderProgram sp) {
				
			    GL20.gl.glEnable( GL20.GL_BLEND );
				GL20.gl.glBlendFunc( GL20.GL_ONE , GL20.GL_ONE_MINUS_SRC_ALPHA );
				sp.setUniform( 31 , blendAmount );
				
				// Truncating the elapsed time gives an integer whose parity flips once per second:
				// 2.7 becomes 2, which is even, so color0 goes first, while 3.1 becomes 3, which
				// swaps them.
				int val = ( int )sTimeElapsed;
			
				// swap the two team colors every second
				if( val % 2 == 0 ) {
					
					sp.setUniform( 42 , color0 );
					sp.setUniform( 43 , color1 );
				
				}
				else {
					
					sp.setUniform( 42 , color1 );
					sp.setUniform( 43 , color0 );
				}
				
			}
			
		};
		
	}
	
	public void setTeamColors( Vector4 c0 , Vector4 c1 )
	{
		color0 = c0;
		color1 = c1;
	}
	
	@Override
	public void update( float timeDelta ) {
		
		super.update( timeDelta );
		
		if( showAlert ) {
			// blendAmount grows by timeDelta until it reaches 1 and can overshoot slightly, for
			// example 0.98 + 0.05 = 1.03.
			if( blendAmount < 1.0f )
			{
				blendAmount += timeDelta;
			}
		}
	}
	
	
	@Override
	protected void onTouch(float screenOffsetX, float screenOffsetY,
			float touchAmount , int motionEvent)
	{
		if( motionEvent == MotionEvent.ACTION_DOWN && showAlert ) {
			
			// Only the two alert textures react to a tap, and any other texName ignores it.
			if( texName.contentEquals( "alert_gmail" ) ) {
				
				GMailCheckTask.launchGMailActivity( AppContext.getContext() );
				blendAmount = 0.0f;
				showAlert = false;
			}
			else if( texName.contentEquals( "alert_sms" ) ) {
				
				SMSCheckTask.launchSMSActivity( AppContext.getContext() );
				blendAmount = 0.0f;
				showAlert = false;
			}
		}
	
	}

	@Override
	public void render(RenderManager rm)
	{
		if( blendAmount > 0.0f ) {
			super.render(rm);
		}
		
	}
	
}
