/*
 * Builds a crowd from quad subsections: seats are spawned for each one with the person width as
 * seat width, added to a single CrowdMesh and baked in the constructor. upload must then run with
 * a GL context before render can draw.
 */
package syvavo.adidas;

import valrarix._engine20.RenderManager;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

import java.util.ArrayList;

public class CrowdSection {
    /**
     * Seat width equals person width, so neighbouring figures in a row sit at least a full figure
     * apart before jitter.
     */
    private final static float personWidth = 1.f, personHeight = 2.2f;

    private final CrowdMesh mesh = new CrowdMesh(personWidth, personHeight);

    public CrowdSection(CrowdSection.SubSection[] subsections, float rowGap) {
        for(CrowdSection.SubSection subsection : subsections) {
            ArrayList<Seat> seats = CrowdSeatSpawner.spawnSeats(subsection, personWidth, rowGap);
            for(int seatIndex = 0; seatIndex < seats.size(); seatIndex++) {
                mesh.addSeat(seats.get(seatIndex));
            }
        }
        mesh.bake();
    }

    public void render(RenderManager rm) {
        rm.bindTransforms();
        mesh.draw(rm);
    }

    public void upload() {
        mesh.upload();
    }

    public static class SubSection {
        /**
         * Corners are kept as given; CrowdSeatSpawner itself picks which vertex of each side is
         * higher.
         */
        public final Vertex side0Top, side0Bottom, side1Top, side1Bottom;

        public SubSection(Vertex side0Top, Vertex side0Bottom, Vertex side1Top, Vertex side1Bottom) {
            this.side0Top = side0Top;
            this.side0Bottom = side0Bottom;
            this.side1Top = side1Top;
            this.side1Bottom = side1Bottom;
        }

        public static class Vertex {
            public final Vector3 position;
            public final Vector4 color;

            public Vertex(Vector3 position, Vector4 color) {
                this.position = position;
                this.color = color;
            }

            /**
             * Writes into dest's existing vectors, so dest must own its own position and colour
             * instead of sharing them with another vertex.
             */
            public static void lerp(Vertex dest, Vertex v1, Vertex v2, float amount) {
                Vector3.lerp(dest.position, v1.position, v2.position, amount);
                Vector4.lerp(dest.color, v1.color, v2.color, amount);
            }
        }
    }

    public static class Seat {
        public final Vector3 position;
        public final float angle;
        public final Vector4 lighting = new Vector4();

        public Seat(Vector3 position, float angle) {
            // Stores the given vector itself, not a copy; the spawner passes a freshly allocated
            // one for each seat.
            this.position = position;
            this.angle = angle;
        }

        public void setLighting(float r, float g, float b, float a) {
            this.lighting.set(r,g,b,a);
        }
    }
}
