package valrarix._engine30;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads meshes from raw resources by name and keeps them by that name. A mesh file is plain text:
 * a line "v x y z u v nx ny nz" for each vertex and "f a b c" for each triangle, with vertex
 * indices counted from 0; "c r g b a" (0-255) gives the vertices their colours in order, "t name x y
 * z" places a tag; other lines (such as # comments) are skipped.
 */
public class MeshManager {
	private final Context context;
	private final HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();

	public MeshManager(Context context) {
		this.context = context;
	}

	/**
	 * Loads raw/<name> unless it is loaded already. A file that can't be read leaves no mesh.
	 */
	public Mesh createMeshFromFile(String name) {
		Mesh mesh = meshes.get(name);
		if (mesh == null) {
			try {
				mesh = readMesh(new String(Utility.readResourceRaw(context, name), "UTF-8"));
				meshes.put(name, mesh);
			} catch (IOException e) {
				SysLog.writeD("ERROR: can't read mesh " + name + ": " + e);
			}
		}
		return mesh;
	}

	public Mesh createMeshFromFile(GL20 gl, String name) {
		return createMeshFromFile(name);
	}

	public Mesh getMeshByName(String name) {
		return meshes.get(name);
	}

	public Mesh getMeshByName(GL20 gl, String name) {
		return getMeshByName(name);
	}

	public void unload() {
		meshes.clear();
	}

	public void unload(GL20 gl) {
		unload();
	}

	/**
	 * The positions, colours and triangles of the raw mesh file of that name, read whole.
	 */
	public static Mesh.Data readMeshData(String name) throws IOException {
		ArrayList<Float> positions = new ArrayList<Float>();
		ArrayList<Byte> colors = new ArrayList<Byte>();
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (String line : new String(Utility.readResourceRaw(AppContext.getContext(), name), "UTF-8").split("\n")) {
			String[] fields = line.trim().split("\\s+");
			if (fields[0].equals("v")) {
				for (int i = 1; i <= 3; i++) {
					positions.add(Float.parseFloat(fields[i]));
				}
			} else if (fields[0].equals("c")) {
				for (int i = 1; i <= 4; i++) {
					colors.add((byte) Integer.parseInt(fields[i]));
				}
			} else if (fields[0].equals("f")) {
				for (int i = 1; i <= 3; i++) {
					indices.add(Integer.parseInt(fields[i]));
				}
			}
		}
		Mesh.Data data = new Mesh.Data();
		data.positions = new float[positions.size()];
		for (int i = 0; i < data.positions.length; i++) {
			data.positions[i] = positions.get(i);
		}
		data.colors = new byte[colors.size()];
		for (int i = 0; i < data.colors.length; i++) {
			data.colors[i] = colors.get(i);
		}
		data.indices = new int[indices.size()];
		for (int i = 0; i < data.indices.length; i++) {
			data.indices[i] = indices.get(i);
		}
		return data;
	}

	static Mesh readMesh(String text) {
		ArrayList<Float> vertices = new ArrayList<Float>();
		ArrayList<Short> indices = new ArrayList<Short>();
		HashMap<String, Mesh.Tag> tags = new HashMap<String, Mesh.Tag>();
		for (String line : text.split("\n")) {
			String[] fields = line.trim().split("\\s+");
			if (fields[0].equals("v")) {
				for (int i = 1; i <= Mesh.FLOATS_PER_VERTEX; i++) {
					vertices.add(Float.parseFloat(fields[i]));
				}
			} else if (fields[0].equals("f")) {
				for (int i = 1; i <= 3; i++) {
					indices.add(Short.parseShort(fields[i]));
				}
			} else if (fields[0].equals("t")) {
				tags.put(fields[1], new Mesh.Tag(Float.parseFloat(fields[2]), Float.parseFloat(fields[3]), Float.parseFloat(fields[4])));
			}
		}
		float[] vertexData = new float[vertices.size()];
		for (int i = 0; i < vertexData.length; i++) {
			vertexData[i] = vertices.get(i);
		}
		short[] indexData = new short[indices.size()];
		for (int i = 0; i < indexData.length; i++) {
			indexData[i] = indices.get(i);
		}
		Mesh mesh = new Mesh(vertexData, indexData);
		mesh.tags.putAll(tags);
		return mesh;
	}
}
