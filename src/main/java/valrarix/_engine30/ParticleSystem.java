package valrarix._engine30;

import java.util.ArrayList;
import java.util.Iterator;

import valrarix._engine20.RenderManager;
import valrarix._syvavo.GlobalRand;

/**
 * Particles spawned every spawnRate seconds (give or take spawnRateVariance) at random points of a
 * spawnRangeX by spawnRangeY box centred on origin. Each lives its lifetime while its velocity,
 * scale, angle (about z) and colour go from their start to their end values; the colour follows
 * colorGraph when the system has one. Each particle is drawn as the mesh meshName with the texture
 * texName, tinted by its colour. particleSetup sets a new particle up; renderStart and renderEnd
 * set and reset the GL state around the draws.
 */
public class ParticleSystem {
	public float spawnRate = 0.1f;
	public float spawnRateVariance = 0f;
	public float spawnRangeX = 0f;
	public float spawnRangeY = 0f;
	public final Vector3 origin = new Vector3();
	public String meshName = "";
	public String texName = "";
	public final Vector4 startColor = new Vector4(1f, 1f, 1f, 1f);
	public final Vector4 destColor = new Vector4(1f, 1f, 1f, 1f);
	public Vector4[] colorGraph = null;

	private final ArrayList<Particle> particles = new ArrayList<Particle>();
	private final Vector3 scratchVelocity = new Vector3();
	private final Vector4 scratchColor = new Vector4();
	private float spawnTimer = 0f;
	private boolean usesColorGraph = false;

	public static class Particle {
		public float lifetime = 1f;
		public float startAngle = 0f;
		public float destAngle = 0f;
		public final Vector3 startScale = new Vector3(1f, 1f, 1f);
		public final Vector3 destScale = new Vector3(1f, 1f, 1f);
		public final Vector3 startVelocity = new Vector3();
		public final Vector3 destVelocity = new Vector3();
		final Vector3 position = new Vector3();
		float age = 0f;
	}

	/**
	 * Places the new particle in the spawn box; subclasses set its life and motion after this.
	 */
	public void particleSetup(Particle particle) {
		particle.position.set(origin.x + GlobalRand.floatRange(-spawnRangeX / 2f, spawnRangeX / 2f),
				origin.y + GlobalRand.floatRange(-spawnRangeY / 2f, spawnRangeY / 2f), origin.z);
	}

	/**
	 * Takes up the system's settings that decide how particles are coloured: by colorGraph, once
	 * there is one, else from startColor to destColor.
	 */
	public void setUsageFlags() {
		usesColorGraph = colorGraph != null;
	}

	/**
	 * Ages and moves the particles, drops those whose life is over and spawns the ones due.
	 */
	public void update(float timeDelta) {
		setUsageFlags();
		for (Iterator<Particle> it = particles.iterator(); it.hasNext();) {
			Particle particle = it.next();
			particle.age += timeDelta;
			if (particle.age >= particle.lifetime) {
				it.remove();
				continue;
			}
			Vector3.mix(scratchVelocity, particle.startVelocity, particle.destVelocity, particle.age / particle.lifetime);
			scratchVelocity.multiply(timeDelta);
			particle.position.add(scratchVelocity);
		}
		spawnTimer -= timeDelta;
		while (spawnTimer <= 0f) {
			Particle particle = new Particle();
			particleSetup(particle);
			particles.add(particle);
			spawnTimer += Math.max(0.001f, spawnRate + GlobalRand.floatRange(-spawnRateVariance, spawnRateVariance));
		}
	}

	public void render(RenderManager rm) {
		renderStart(rm);
		ShaderProgram prog = rm.shaderManager.getProgram("tint");
		rm.bind(prog);
		prog.setSample(15, 0);
		rm.texManager.bindTextureID(texName);
		Mesh mesh = rm.meshManager.getMeshByName(meshName);
		for (Particle particle : particles) {
			float t = particle.age / particle.lifetime;
			rm.matModelIdentity();
			rm.matModelTranslate(particle.position.x, particle.position.y, particle.position.z);
			rm.matModelRotate(particle.startAngle + (particle.destAngle - particle.startAngle) * t, 0f, 0f, 1f);
			rm.matModelScale(particle.startScale.x + (particle.destScale.x - particle.startScale.x) * t,
					particle.startScale.y + (particle.destScale.y - particle.startScale.y) * t,
					particle.startScale.z + (particle.destScale.z - particle.startScale.z) * t);
			if (usesColorGraph) {
				float position = Math.min(t, 1f) * (colorGraph.length - 1);
				int index = (int) position;
				Vector4.mix(scratchColor, colorGraph[index], colorGraph[Math.min(index + 1, colorGraph.length - 1)], position - index);
			} else {
				Vector4.mix(scratchColor, startColor, destColor, t);
			}
			prog.setUniform(42, scratchColor);
			rm.render(mesh);
		}
		renderEnd(rm);
	}

	public void renderStart(RenderManager rm) {
	}

	public void renderEnd(RenderManager rm) {
	}

	/** How many particles live now. */
	public int getParticleCount() {
		return particles.size();
	}
}
