/*
 * Cycles the centre logo through the team logo, the adidas logo and the World Cup logo,
 * crossfading about every 30 seconds. update counts time, starts a fade, ramps blend_amount, and
 * when the fade ends promotes nextFieldLogo to texName and picks the following logo. While fading,
 * renderAdditions binds both textures for the fade shader; otherwise it binds only the current
 * one.
 */
package syvavo.adidas.classic;

import syvavo.adidas.WallpaperSettings;

import valrarix._engine30.GL20;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;

public class ThingLogo extends Thing{


	
	ShaderProgram prog;
	
	private float timeSinceLastReset = 0.0f;
	private float timeBetweenResets = 30.0f;

	private float blend_amount = 0.0f;
	
	String nextFieldLogo = "";
	String currentTeam = "";
	
	boolean fade_fields = false;
	boolean useChampions = false;
	
	public ThingLogo( String team , boolean champions )
	{
		currentTeam = team;
		useChampions = champions;
		
		targetName = "center_logo";
		texName = "logo_"+team;
		meshName = "center_logo_mesh";
		
		updateFieldTextures( texName );
		
		renderAdditions = new Thing.RenderAdditions(){

			@Override
			public void renderAdditions(RenderManager rm, ShaderProgram sp)
			{
				if( fade_fields ) {
					
					sp.setSample( 15 , 0 );
					
					rm.texManager.bindTextureID( texName );
					
					sp.setSample( 20 , 1 );
					
					rm.texManager.bindTextureID( nextFieldLogo );
					
					sp.setUniform( 31, blend_amount );
				}
				else {
					
					sp.setSample( 15 , 0 );
					
					rm.texManager.bindTextureID( texName );
					
				}
			}
			
		};
	}
	
	@Override
	public void update( float timeDelta )
	{
		super.update(timeDelta);
		
		
		timeSinceLastReset += timeDelta;
		
		if( timeSinceLastReset > timeBetweenResets ) {
			
			fade_fields = true;
			// The timer resets when the fade starts, so the interval is measured from fade start
			// to fade start.
			timeSinceLastReset = 0.0f;
			
		}
		
		if( fade_fields ) {
			
			if( blend_amount <= 1.0f ) {
				// With timeDelta 0.1, blend_amount reaches 1.0 after eight steps, then 1.125 after
				// nine, and the swap happens on the tenth update.
				blend_amount += 1.25f * timeDelta ;
			}
			else {
				
				texName = nextFieldLogo;
				
				updateFieldTextures( texName );
				
				blend_amount = 0.0f;
				fade_fields = false;
			}
			
			// The shader is chosen on each update, so the fade shader is used only while a fade
			// runs.
			shaderName = "alpha_vcolor_fade";
		}
		else {
			
			shaderName = "alpha_vcolor";
		}
		
	}
	
	@Override
	public void render( RenderManager rm )
	{
		
		GL20.gl.glEnable( GL20.GL_BLEND );
		
		GL20.gl.glBlendFunc( GL20.GL_ONE , GL20.GL_ONE_MINUS_SRC_ALPHA );
		
		super.render(rm);
		
	}
	
	/**
	 * The cycle runs from the team logo to adidas, from adidas to the World Cup logo, and from the
	 * World Cup logo back to the team. Any texture containing "alert" also returns to the team
	 * logo. The champions variant is used only when useChampions is set and WallpaperSettings
	 * reports the team as champion.
	 */
	private void updateFieldTextures( String texture )
	{
		if( texture.contentEquals( "logo_adidas" ) )
		{
			nextFieldLogo = "logo_wc";		
		}
		else if( texture.contentEquals( "logo_wc" ) || texture.contains( "alert" ) ) 	
		{
			
			if( WallpaperSettings.isWorldCupChamp( currentTeam ) && useChampions ) {
				
				nextFieldLogo =  "logo_"+currentTeam+"_champs";
			}
			else {

				nextFieldLogo =  "logo_"+currentTeam;
			}
		}
		else
		{
			nextFieldLogo = "logo_adidas";		
		}
	}
	
	/**
	 * The current texture switches at once. A fade already in progress continues from its current
	 * blend_amount toward the newly computed next logo.
	 */
	public void setNewTeamTexture( String team )
	{
		currentTeam = team;
		texName = "logo_"+team;
		updateFieldTextures( texName );
	}
}
