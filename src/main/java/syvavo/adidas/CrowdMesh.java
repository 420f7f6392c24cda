/*
 * Turns a list of seats into one batched GL mesh of flat textured quads, one per seat. Seats are
 * collected with addSeat; bake then fills an interleaved vertex array and a short index array,
 * placing a randomly chosen template quad at each seat and baking the seat's lighting into vertex
 * colours. upload copies both arrays into newly generated GL buffers, and draw binds them as
 * attributes and issues one indexed draw, so calls must run addSeat, bake, upload, then draw.
 */
package syvavo.adidas;

import valrarix._engine30.GL20;
import valrarix._syvavo.GlobalRand;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;

public class CrowdMesh {
    private final LinkedList<CrowdSection.Seat> seats = new LinkedList<>();

    // 4 vertices per quad, x9 = x,y,z,u,v,r,g,b,a
    private float[] vertices;

    // 2 triangles per quad, in groups of 3
    private short[] indices;

    private static final int vertexSize = 9;
    /**
     * One vertex is 9 floats of 4 bytes, giving a 36-byte stride; UVs start after x,y,z at byte 12
     * and colour after u,v at byte 20.
     */
    private static final int vertexStride = vertexSize * 4;
    private static final int vertexOffsetUV = 3 * 4;
    private static final int vertexOffsetColor = 5 * 4;

    private int vboID, iboID;

    // Working Vars
    private final Vector3 scratchVector3 = new Vector3();
    /**
     * The last few template numbers handed out, oldest first, capped at four by
     * generatePersonNumber.
     */
    private final LinkedList<Integer> personTemplatesRecent = new LinkedList<>();

    /**
     * Eight quad templates, one per cell of a 4-by-2 grid over the texture, each stored as four
     * vertices of x,y,z,u,v.
     */
    private final float[][] personTemplates = new float[4*2][];

    public CrowdMesh(float personWidth, float personHeight) {
        final float personWidthHalf = personWidth/2.f;
        for(int row = 0; row < 2; row++) {
            final float uvB = row * 0.5f;
            final float uvT = uvB + 0.5f;

            for(int col = 0; col < 4; col++) {
                final float uvL = col * 0.25f;
                final float uvR = uvL + 0.25f;

                final int index = row * 4 + col;
                // The quad stands upright in the x-z plane at y=0, centred on x with feet at z=0;
                // corners run bottom-left, top-left, top-right, bottom-right, starting at offsets
                // 0, 5, 10 and 15. For row 1, col 2 the index is 6 and the UVs span 0.5 to 0.75
                // across and 0.5 to 1.0 up.
                personTemplates[index] = new float[] {
                    -personWidthHalf,   0.f, 0.f,           uvL, uvB,
                    -personWidthHalf,   0.f, personHeight,  uvL, uvT,
                     personWidthHalf,   0.f, personHeight,  uvR, uvT,
                     personWidthHalf,   0.f, 0.f,           uvR, uvB
                };
            }
        }
    }


    public void draw(RenderManager rm) {
        ShaderProgram prog = rm.program();

        GL20 gl20 = GL20.gl;

        // bind inputs
        prog.setAttribute(0, vboID, 5126, false, vertexStride, 0);
        prog.setAttribute(4, vboID, 5126, false, vertexStride, vertexOffsetUV);
        prog.setAttribute(2, vboID, 5126, false, vertexStride, vertexOffsetColor);

        // Bind the index buffer to get things cooking
        gl20.glBindBuffer(34963, iboID);

        // Do the draw
        gl20.glDrawElements(4, indices.length, 5123, 0);
        // Unbound again, so that later draws from client-side index arrays work.
        gl20.glBindBuffer(34963, 0);
    }

    public void upload() {
        GL20 gl20 = GL20.gl;

        IntBuffer idBuffer = Utility.newIntBuffer(2);
        gl20.glGenBuffers(2, idBuffer);
        vboID = idBuffer.get(0);
        iboID = idBuffer.get(1);

        // Convert the vertices float array into a FloatBuffer for OpenGL
        FloatBuffer verticesBuffer = Utility.newFloatBuffer(vertices.length);
        Utility.putArrayToBuffer(vertices, 0, verticesBuffer, vertices.length);
        // Rewinds so GL reads from the first element; byte sizes are float count times 4 here and
        // short count times 2 below.
        verticesBuffer.position(0);

        gl20.glBindBuffer(34962, vboID);
        gl20.glBufferData(34962, vertices.length * 4, verticesBuffer, 35044);
        gl20.glBindBuffer(34962, 0);

        // Convert the indices short array into a ShortBuffer for OpenGL
        ShortBuffer indicesBuffer = Utility.newShortBuffer(indices.length);
        Utility.putArrayToBuffer(indices, 0, indicesBuffer, indices.length);
        indicesBuffer.position(0);

        gl20.glBindBuffer(34963, iboID);
        gl20.glBufferData(34963, indices.length * 2, indicesBuffer, 35044);
        gl20.glBindBuffer(34963, 0);
    }

    public void bake() {
        // Arrays are sized from the seat list as it stands now, so seats added later are not drawn
        // until bake and upload run again.
        vertices = new float[seats.size() * vertexSize * 4];
        indices = new short[seats.size() * 6];

        int personIndex = 0;
        for(CrowdSection.Seat seat : seats) {
            addPersonQuad(personIndex, seat);
            personIndex++;
        }
    }

    public void addSeat(CrowdSection.Seat seat) {
        seats.add(seat);
    }

    private void addPersonQuad(int personIndex, CrowdSection.Seat seat) {
        int personTemplateIndex = generatePersonNumber();
        float[] quadVertices = personTemplates[personTemplateIndex];

        // Each person owns four vertices of nine floats, so person 3 starts at float 108.
        final int vertOffset = personIndex * vertexSize * 4;

        // Calculate two attributes that we'll use to try and give people a consistent
        // looking "head-top-light vs feet-shadow" effect. The head-tops will be influenced
        // far more by the seatLight, while the feet will stay in the shade. This should fade to
        // ease visual tension between vertical sections.
        float lightingModifierTop = 1.f;
        // Each bottom corner draws its own factor, so the two foot corners of one quad usually
        // differ slightly.
        float lightingModifierBottom = GlobalRand.floatRange(0.25f, 0.5f);

        addVertex(vertOffset, quadVertices, 0, seat, lightingModifierBottom);
        addVertex(vertOffset + vertexSize, quadVertices, 5, seat, lightingModifierTop);
        addVertex(vertOffset + (vertexSize * 2), quadVertices, 10, seat, lightingModifierTop);
        addVertex(vertOffset + (vertexSize * 3), quadVertices, 15, seat, GlobalRand.floatRange(0.25f, 0.5f));

        final int quadIndicesOffset = personIndex * 4;
        // Two triangles over the quad's four vertices; for person 2 the base is 8, giving 9,8,10
        // and 10,8,11. The short cast keeps indices exact only while the base plus 3 is at most
        // 32767, which holds for up to 8192 seats.
        short[] quadIndices = new short[] {
                (short)(quadIndicesOffset + 1),
                (short)(quadIndicesOffset + 0),
                (short)(quadIndicesOffset + 2),
                (short)(quadIndicesOffset + 2),
                (short)(quadIndicesOffset + 0),
                (short)(quadIndicesOffset + 3)
        };

        final int indicesOffset = personIndex * 6;
        System.arraycopy(quadIndices, 0, indices, indicesOffset, quadIndices.length);
    }

    private void addVertex(final int vertexOffset, final float[] quadVertices, final int quadVertOffset, final CrowdSection.Seat seat, final float lightingModifier) {
        scratchVector3.set(quadVertices[quadVertOffset], quadVertices[quadVertOffset+1], quadVertices[quadVertOffset+2]);
        // The template is rotated about z by the seat angle, which the spawner computes in
        // degrees, before it is moved to the seat, so the figure turns in place instead of
        // swinging around the origin.
        scratchVector3.rotateAroundZ(seat.angle);
        scratchVector3.add(seat.position);

        vertices[vertexOffset] =        scratchVector3.x;
        vertices[vertexOffset + 1] =    scratchVector3.y;
        vertices[vertexOffset + 2] =    scratchVector3.z;
        vertices[vertexOffset + 3] =    quadVertices[quadVertOffset+3];
        vertices[vertexOffset + 4] =    quadVertices[quadVertOffset+4];
        vertices[vertexOffset + 5] =    seat.lighting.x * lightingModifier;
        vertices[vertexOffset + 6] =    seat.lighting.y * lightingModifier;
        vertices[vertexOffset + 7] =    seat.lighting.z * lightingModifier;
        vertices[vertexOffset + 8] =    seat.lighting.a;
    }

    private int generatePersonNumber() {
        boolean recent = true;
        boolean aborted = false;

        int attempts = 0;
        int number = 0;

        // Redraws while the number is among the recent ones, giving up after the 21st draw; recent
        // numbers are distinct and at most four, so at least four of the eight templates always
        // pass.
        while(recent && !aborted) {
            number = GlobalRand.intRange(0, personTemplates.length);
            recent = personTemplatesRecent.contains(number);
            attempts++;

            if(attempts > 20)
                aborted = true;
        }

        // A number returned after giving up is not recorded, even if that last draw happened to be
        // new.
        if(!aborted) {
            if (personTemplatesRecent.size() > 3)
                personTemplatesRecent.remove();
            personTemplatesRecent.add(number);
        }

        return number;
    }
}
