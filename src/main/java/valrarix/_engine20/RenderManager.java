/*
 * Holds the render state for one GL context: it picks a GL20 binding by platform level, owns the
 * mesh, texture and shader managers, and tracks the bound shader program. Callers bind a program,
 * set the model matrix, then draw; each draw runs bindTransforms first to upload the matrices. The
 * matrices come from matCamera and matProject, or from the camera, with cached products refreshed
 * through dirty flags, once a camera is set or USE_E30_CHANGES is on. onContextChanged must run
 * for each new context so the managers drop their objects and the compressed-format list is
 * refilled.
 */
package valrarix._engine20;

import android.content.Context;
import android.os.Build;

import java.nio.IntBuffer;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.FrameBuffer;
import valrarix._engine30.GL20;
import valrarix._engine30.GL20JNI;
import valrarix._engine30.GL20SDK;
import valrarix._engine30.Matrix4;
import valrarix._engine30.Mesh;
import valrarix._engine30.MeshManager;
import valrarix._engine30.ShaderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.TextureManager;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector4;

public final class RenderManager {
	
	/**
	 * When true, or once a camera is set, bindTransforms uses the camera and the tMatModel path with
	 * dirty flags instead of matCamera and matProject.
	 */
	public static boolean USE_E30_CHANGES = false;
	
	/**
	 * Gives the onscreen surface size when bindFrameBuffer gets a null buffer; if it is null, the
	 * viewport is left as it was.
	 */
	private final BaseRenderer owner;
	
	public final MeshManager meshManager;
	public final TextureManager texManager;
	public final ShaderManager shaderManager;
	public final GL20 gl;
	
	String deviceName;	//exists for minor hardware checks
	private boolean perfClearColorOnFBOBind;	//peformance flag
	
	private Camera camera = null;
	public Matrix4 matModel = new Matrix4();
	/** The same matrix as matModel: the matModel* calls edit it for both paths. */
	private final Matrix4 tMatModel = matModel;
	/**
	 * Set by each matModel* call and cleared when bindTransformsCamera rebuilds tMatModelViewProj;
	 * that rebuild in turn marks the three derived matrices below as stale.
	 */
	private boolean tMatModelDirty = true;
	final Matrix4 tMatModelInverse = new Matrix4();
	private boolean tMatModelInverseDirty = true;
	final Matrix4 tMatModelView = new Matrix4();
	private boolean tMatModelViewDirty = true;
	final Matrix4 tMatModelViewInverse = new Matrix4();
	private boolean tMatModelViewInverseDirty = true;
	final Matrix4 tMatModelViewProj = new Matrix4();
	
	public Matrix4 matCamera = new Matrix4();
	public Matrix4 matProject = new Matrix4();
	
	private ShaderProgram program = null;
	/**
	 * On the path without a camera, bindTransforms leaves projection times camera times model
	 * here, which getModelViewProj returns and transformVec4 applies.
	 */
	private final Matrix4 transform = new Matrix4();
	private final Matrix4 modelInverse = new Matrix4();
	private final Matrix4 modelViewInverse = new Matrix4();
	private final Matrix4 modelView = new Matrix4();
	
		
	////////////////////////////////////////////////////////////
    //Static Resources - Fixed after any change in GL context //
    ////////////////////////////////////////////////////////////
	private static int [] capTexFormatsCompressed;	//fixed indefinitely but freed after context changes
	
	
    //////////////////////////////
    //Manager Setup and Teardown//
    //////////////////////////////
	public RenderManager(BaseRenderer owner, Context context) {
		this.owner = owner;
		meshManager = new MeshManager(context);
		texManager = new TextureManager(context);
		shaderManager = new ShaderManager(context);
		
		if (Build.VERSION.SDK_INT < 9) {
			//android 2.2, use the JNI version
			gl = new GL20JNI();
		}
		else {
			gl = new GL20SDK();
		}
	}
	
	/**
	 * Switches only when the argument differs from the current program, unbinding the old one
	 * first, so binding the same program again makes no GL call; null selects program 0.
	 */
	public void bind(ShaderProgram app) {
		if (app != program) {
			if (program != null) {
				program.unbind(gl);
			}
			
			program = app;
			gl.glUseProgram((program == null) ? 0 : program.getID());
		}
	}
	
	public ShaderProgram program() {
		return program;
	}
	
	/**
	 * Needs a non-null program bound through bind, because bindTransforms reads its arguments
	 * before the mesh draws with it.
	 */
	public void render(Mesh mesh) {		
		bindTransforms();
		mesh.render(gl, program);
	}
	
	public void renderFrame(Mesh mesh, int frameNum) {
		bindTransforms();
		mesh.renderFrame(gl, program, frameNum);
	}
	
	public void renderFrameBlend(Mesh mesh, int frameNum, int frameNumNext,
			float tweenAmount) {
		bindTransforms();
		mesh.renderFrameBlend(gl, program, frameNum, frameNumNext, tweenAmount);
	}
	
	public void bindFrameBuffer(FrameBuffer fb) {
		bindFrameBuffer(fb, 0, false);
	}
	
	/**
	 * Binds the default framebuffer when fb is null, otherwise fb, and sizes the viewport to the
	 * whole target. The first call reads the renderer string once and caches whether this device
	 * gets a color clear on bind; there, with canClear true, a mask of 0 becomes
	 * GL_COLOR_BUFFER_BIT.
	 */
	public void bindFrameBuffer(FrameBuffer fb, int mask, boolean canClear) {
		if (fb == null) {
			//bind onscreen buffer
			gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
			if (owner != null) {
				gl.glViewport(0, 0, owner.surfaceWidth(), owner.surfaceHeight());
			}
		}
		else {
			//bind desired offscreen buffer
			fb.bind(gl);
			gl.glViewport(0, 0, fb.getWidth(), fb.getHeight());
		}
		
		//clear color hit
		if (deviceName == null) {
			// No renderer string (no GL context current) counts as an unknown device.
			String renderer = gl.glGetString(GL20.GL_RENDERER);
			deviceName = (renderer != null) ? renderer : "";
			perfClearColorOnFBOBind = deviceName.contains("Adreno");
		}     	
		
		if (perfClearColorOnFBOBind && canClear) {
			mask |= GL20.GL_COLOR_BUFFER_BIT;
		}
		
		if (mask != 0) {
			//perform any necessary clears
			if ((mask & GL20.GL_DEPTH_BUFFER_BIT) != 0) {
				// glClear honors the depth write mask, so depth writes are switched on first or
				// the depth clear would have no effect.
				gl.glDepthMask(true);
			}
		
			gl.glClear(mask);
		}
	}
	
	/**
	 * The compressed formats are read in two steps: first the count, then a buffer of that size.
	 * For a count of 3, buff2 and the array both hold 3 ints.
	 */
	public void onContextChanged() {
		meshManager.unload(gl);
		texManager.unload(gl);
		shaderManager.unload(gl);
		
		//query open gl data
 		IntBuffer buff = Utility.newIntBuffer(1);

 		//texture formats
 		gl.glGetIntegerv(GL20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, buff);
 		IntBuffer buff2 = Utility.newIntBuffer(buff.get(0));
 		gl.glGetIntegerv(GL20.GL_COMPRESSED_TEXTURE_FORMATS, buff2);
 		capTexFormatsCompressed = new int[buff.get(0)];
 		buff2.get(capTexFormatsCompressed);
	}
	
	/**
	 * Without a camera, index 24 gets the inverse model matrix and 25 the inverse of camera times
	 * model, each only if the program declares it. 20 to 23 get camera, camera times model,
	 * projection, and projection times camera times model, built up in place in transform.
	 */
	public void bindTransforms() {
		if (USE_E30_CHANGES || camera != null) {
			bindTransformsCamera();
		}
		else {
			if (program.hasArgument(24)) {
				Matrix4.invert(modelInverse, matModel);
				program.setUniform(gl, 24, modelInverse);
			}
		
			program.setUniform(gl, 20, matCamera);
			transform.set(matCamera);
			Matrix4.matrixMultiply(transform, transform, matModel);
			program.setUniform(gl, 21, transform);
			if (program.hasArgument(25)) {
				Matrix4.invert(modelViewInverse, transform);
				program.setUniform(gl, 25, modelViewInverse);
			}
			program.setUniform(gl, 22, matProject);
			Matrix4.matrixMultiply(transform, matProject, transform);
			program.setUniform(gl, 23, transform);   	
		}
	}
	
	public void transformVec4(Vector4 out, Vector4 in) {
		transform.vec4Multiply(out, in);
	}
	
	public Matrix4 getModelViewProj() {
		return transform;
	}
	
	/**
	 * With update false it returns whatever modelViewInverse last held; the non-camera
	 * bindTransforms also writes it when the program declares index 25.
	 */
	public Matrix4 getModelViewInverse(boolean update) {
		if (update) {
		    modelView.set((camera != null) ? camera.getMatCamera() : matCamera);
		    Matrix4.matrixMultiply(modelView, modelView, matModel);
		    Matrix4.invert(modelViewInverse, modelView);
		}
		
		return modelViewInverse;
	}
	
	public Matrix4 getModelInverse() {
		return getModelInverse(true);
	}
	
	public Matrix4 getModelInverse(boolean update) {
		if (update) {
			Matrix4.invert(modelInverse, matModel);
		}
		return modelInverse;
	}
	
	/**
	 * The uncompressed base formats are always accepted. Any other format must be in the list that
	 * onContextChanged read, so that call has to run first.
	 */
	public static boolean isTextureFormatSupported(int format) {
		boolean supported = false;
		
		switch (format) {
		case GL20.GL_ALPHA:
		case GL20.GL_LUMINANCE:
		case GL20.GL_LUMINANCE_ALPHA:
		case GL20.GL_RGB:
		case GL20.GL_RGBA:
			supported = true;
			break;
		default:
			for (int i = 0; i < capTexFormatsCompressed.length; ++i) {
				if (format == capTexFormatsCompressed[i]) {
					supported = true;
					break;
				}
			}
			break;
		}
		
		return supported;
	}
	
	public void matModelTranslate(float x, float y, float z) {
        tMatModel.translate(x, y, z);
        tMatModelDirty = true;
	}
	
	public void matModelScale(float x, float y, float z) {
	    tMatModel.scale(x, y, z);
	    tMatModelDirty = true;
	}
	
	public void matModelRotate(float angleDegrees, float x, float y, float z) {
        tMatModel.rotate(angleDegrees, x, y, z);
        tMatModelDirty = true;
	}
	
	public void matModelCreateRotation(float angleDegrees, float x, float y, float z) {
	    tMatModel.createRotation(angleDegrees, x, y, z);
	    tMatModelDirty = true;
	}
	
	public void matModelIdentity() {
	    tMatModel.setIdentity();
	    tMatModelDirty = true;
	}
	
	/**
	 * Flags the camera so the next bindTransformsCamera rebuilds the product even if the model
	 * matrix is unchanged.
	 */
	public void setCamera(Camera newCam) {
		camera = newCam;
		camera.rmNeedsUpdate = true;
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	/**
	 * Rebuilds the product only when the camera or the model changed. Each derived matrix is then
	 * recomputed lazily, and only when the current program declares an index that reads it. All
	 * six uploads still run on every call and reuse the cached values.
	 */
	private void bindTransformsCamera() {
	    Matrix4 tMatCamera = camera.getMatCamera();
	    Matrix4 tMatProjection = camera.getMatProjection();
	    		
		if (camera.rmNeedsUpdate || tMatModelDirty)
		{
		    Matrix4 tMatProjView = camera.getMatProjCamera();
		    Matrix4.matrixMultiply(tMatModelViewProj, tMatProjView, tMatModel);
		    camera.rmNeedsUpdate = false;
		    tMatModelDirty = false;
		    tMatModelInverseDirty = true;
		    tMatModelViewDirty = true;
		    tMatModelViewInverseDirty = true;
		}
		
		// The model-view matrix is also the input to its inverse, so index 25 alone is enough to
		// trigger it.
		if (tMatModelViewDirty && (program.hasArgument(21) || program.hasArgument(25))) {
			Matrix4.matrixMultiply(tMatModelView, tMatCamera, tMatModel);
			tMatModelViewDirty = false;
		}
		
		if (tMatModelInverseDirty && program.hasArgument(24)) {
			Matrix4.invert(tMatModelInverse, tMatModel);
			tMatModelInverseDirty = false;
		}
		
		if (tMatModelViewInverseDirty && program.hasArgument(25)) {
			Matrix4.invert(tMatModelViewInverse, tMatModelView);
			tMatModelViewInverseDirty = false;
		}
		
		//set program uniforms
		program.setUniform(gl, 20, tMatCamera);
		program.setUniform(gl, 22, tMatProjection);
		program.setUniform(gl, 24, tMatModelInverse);
		program.setUniform(gl, 21, tMatModelView);
		program.setUniform(gl, 25, tMatModelViewInverse);
		program.setUniform(gl, 23, tMatModelViewProj);
		// getModelViewProj and transformVec4 read it here too.
		transform.set(tMatModelViewProj);
	}
	
}
