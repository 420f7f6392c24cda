/*
 * Reads a mesh file and turns pairs of triangles that share an edge into crowd subsections.
 * Triangles are paired greedily in index order, each used pair is nulled out, and a triangle left
 * without a partner is logged as a warning. Each pair's four corners become a SubSection whose
 * bottoms are the two lowest vertices and whose tops are assigned by how perpendicular they lie to
 * the bottom edge.
 */
package syvavo.adidas;

import android.util.Log;

import valrarix._engine30.Mesh;
import valrarix._engine30.MeshManager;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class CrowdSectionParser {
    private static final Vector3 scratchVector3a = new Vector3();
    private static final Vector3 scratchVector3b = new Vector3();

    public static CrowdSection.SubSection[] parse(String fileName) {
        Mesh.Data data;

        try {
            data = MeshManager.readMeshData(fileName);
        }
        catch(Exception e) {
            // Any read failure becomes an unchecked exception that carries only the file name.
            throw new RuntimeException("Error opening crowd section " + fileName);
        }

        // Indices are read in threes; integer division drops one or two trailing ones.
        final int trisCount = data.indices.length / 3;
        Triangle[] tris = new Triangle[trisCount];
        for(int triIndex = 0; triIndex < trisCount; triIndex++)
            tris[triIndex] = new Triangle(data.indices[triIndex*3], data.indices[triIndex*3+1], data.indices[triIndex*3+2]);

        LinkedList<CrowdSection.SubSection> subsections = new LinkedList<>();
        for(int triIndex0 = 0; triIndex0 < trisCount; triIndex0++) {
            Triangle tri0 = tris[triIndex0];
            if(tri0 == null)
                continue;

            for(int triIndex1 = triIndex0 + 1; triIndex1 < trisCount; triIndex1++) {
                Triangle tri1 = tris[triIndex1];
                if (tri1 == null)
                    continue;

                // Pairs with the first later unused triangle that shares at least two vertices,
                // then stops searching for tri0.
                if (tri0.sharedEdge(tri1)) {
                    final Face face = new Face(tri0, tri1);
                    final SectionDef section = new SectionDef(data, face);
                    subsections.add(new CrowdSection.SubSection(section.side0Top, section.side0Bottom, section.side1Top, section.side1Bottom));
                    tris[triIndex0] = null;
                    tris[triIndex1] = null;
                    break;
                }
            }

            // Still non-null only if no later triangle matched; triangles already matched as tri1
            // were nulled and skipped above.
            if(tris[triIndex0] != null) {
                Log.d("Crowd", String.format("WARNING: Crowd section %s has unmatched triangles!", fileName));
            }
        }

        return subsections.toArray(new CrowdSection.SubSection[subsections.size()]);
    }

    private static CrowdSection.SubSection.Vertex newVertex(Mesh.Data meshData, int index) {
        // Positions are three floats per vertex and colours four components per vertex, so vertex
        // 5 reads its position from 15 and its colour from 20.
        int offset = index * 3;
        final Vector3 position = new Vector3(meshData.positions[offset], meshData.positions[offset+1], meshData.positions[offset+2]);

        offset = index * 4;
        // Masking keeps only the low 8 bits, so a stored -1 reads as 255 and maps to 1.0.
        final float r = (meshData.colors[offset] & 0xff)/255.f;
        final float g = (meshData.colors[offset+1] & 0xff)/255.f;
        final float b = (meshData.colors[offset+2] & 0xff)/255.f;
        final float a = (meshData.colors[offset+3] & 0xff)/255.f;
        final Vector4 color = new Vector4(r,g,b,a);

        return new CrowdSection.SubSection.Vertex(position, color);
    }

    private static class Face {
        public final int v0, v1, v2, v3;

        /**
         * v0 to v2 copy tri0, and v3 is the first tri1 vertex absent from tri0, or tri1.v2 when
         * all three are shared.
         */
        public Face(Triangle tri0, Triangle tri1) {
            this.v0 = tri0.v0;
            this.v1 = tri0.v1;
            this.v2 = tri0.v2;

            // find the section vertex in T1 that isn't on the shared edge
            if(!tri0.sharedVertex(tri1.v0))
                v3 = tri1.v0;
            else if(!tri0.sharedVertex(tri1.v1))
                v3 = tri1.v1;
            else
                v3 = tri1.v2;
        }
    }

    private static class SectionDef {
        public final CrowdSection.SubSection.Vertex side0Top, side0Bottom, side1Top, side1Bottom;

        public SectionDef(Mesh.Data meshData, Face face) {
            ArrayList<CrowdSection.SubSection.Vertex> vertexList = new ArrayList<>(4);
            vertexList.add(newVertex(meshData, face.v0));
            vertexList.add(newVertex(meshData, face.v1));
            vertexList.add(newVertex(meshData, face.v2));
            vertexList.add(newVertex(meshData, face.v3));

            // Collections.sort is stable, so vertices with equal z keep their face order v0 to v3.
            Collections.sort(vertexList, comparePosZAscending);

            side0Bottom = vertexList.get(0);
            side1Bottom = vertexList.get(1);
            scratchVector3a.set(side1Bottom.position);
            scratchVector3a.subtract(side0Bottom.position);
            scratchVector3a.normalize();

            scratchVector3b.set(vertexList.get(2).position);
            scratchVector3b.subtract(side0Bottom.position);
            scratchVector3b.normalize();
            // Cosines are clamped at 0, so an upper vertex lying behind side0Bottom along the
            // bottom edge ranks as perpendicular.
            final float cos2 = Math.max(0, scratchVector3a.dotProduct(scratchVector3b));

            scratchVector3b.set(vertexList.get(3).position);
            scratchVector3b.subtract(side0Bottom.position);
            scratchVector3b.normalize();
            final float cos3 = Math.max(0, scratchVector3a.dotProduct(scratchVector3b));

            // The one that is LEAST parallel is our top vertex, ie, cos() returns 0 for perpendicular angles
            final int side0TopIndex = cos2 < cos3 ? 2 : 3;
            final int side1TopIndex = side0TopIndex == 2 ? 3 : 2;

            side0Top = vertexList.get(side0TopIndex);
            side1Top = vertexList.get(side1TopIndex);
        }

        private static final Comparator<CrowdSection.SubSection.Vertex> comparePosZAscending = new CompareVertexPosZAscending();

        private static class CompareVertexPosZAscending implements Comparator<CrowdSection.SubSection.Vertex> {
            @Override
            public int compare(CrowdSection.SubSection.Vertex lhs, CrowdSection.SubSection.Vertex rhs) {
                // Returns only -1, 0 or 1, so z differences smaller than 1 are not truncated to 0
                // by the int cast.
                return (int) Math.signum(lhs.position.z - rhs.position.z);
            }
        }
    }

    private static class Triangle {
        public final int v0, v1, v2;

        public Triangle(int v0, int v1, int v2) {
            this.v0 = v0;
            this.v1 = v1;
            this.v2 = v2;
        }

        public boolean sharedEdge(Triangle other) {
            int sharedVertices = 0;

            if(other.sharedVertex(v0)) sharedVertices++;
            if(other.sharedVertex(v1)) sharedVertices++;
            if(other.sharedVertex(v2)) sharedVertices++;

            // True when two or three vertex indices are shared; an identical triangle also counts.
            return sharedVertices > 1;
        }

        public boolean sharedVertex(int vertex) {
            return vertex == v0 || vertex == v1 || vertex == v2;
        }
    }
}
