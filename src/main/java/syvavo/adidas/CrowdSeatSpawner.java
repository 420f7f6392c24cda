/*
 * Fills one four-cornered subsection with seats laid out in rows. Rows are interpolated between
 * the subsection's two sides, every second row is shifted by half a seat, and each seat is
 * jittered, turned toward the z axis, and given a colour interpolated along its row. The static
 * scratch vector is used both here and in Side's constructor.
 */
package syvavo.adidas;

import valrarix._syvavo.GlobalRand;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

import java.util.ArrayList;

public class CrowdSeatSpawner {

    private static final Vector3 scratchVector3 = new Vector3();

    public static ArrayList<CrowdSection.Seat> spawnSeats(CrowdSection.SubSection section, float seatWidth, float rowsGap) {
        Side side0 = new Side(section.side0Top, section.side0Bottom);
        Side side1 = new Side(section.side1Top, section.side1Bottom);

        final float rowsSideLength = side0.length < side1.length ? side0.length : side1.length;
        // The shorter side fixes the row count, truncated: sides of 10 and 12 with a gap of 0.8
        // give 12 rows, and a side shorter than the gap gives no rows and an empty list.
        final int rowsCount = (int)(rowsSideLength/rowsGap);

        ArrayList<CrowdSection.Seat> seats = new ArrayList<>();

        CrowdSection.SubSection.Vertex rowStart = new CrowdSection.SubSection.Vertex(new Vector3(), new Vector4());
        CrowdSection.SubSection.Vertex rowEnd = new CrowdSection.SubSection.Vertex(new Vector3(), new Vector4());

        for(int rowsIndex = 0; rowsIndex < rowsCount; rowsIndex++) {
            // Rows sit at fractions 1/n to n/n from the top (lerp weights its first vertex by the
            // fraction), so no row lies on the top edge and the last row lies on the bottom edge.
            CrowdSection.SubSection.Vertex.lerp(rowStart, side0.bottom, side0.top, (rowsIndex+1)/(float)rowsCount);
            CrowdSection.SubSection.Vertex.lerp(rowEnd, side1.bottom, side1.top, (rowsIndex+1)/(float)rowsCount);

            final boolean indent = rowsIndex % 2 > 0;
            final Row row = new Row(rowStart.position, rowEnd.position, seatWidth, indent);
            final int seatsCount = row.getSeatsCount();
            for(int seatsIndex = 0; seatsIndex < seatsCount; seatsIndex++) {
                final Vector3 seatPos = new Vector3();
                row.getSeatPos(seatsIndex, seatPos);

                // Jitter is applied on world axes: up to 5% of the seat width on x, 1% of the row
                // gap on y and 5% of the row gap on z, either way.
                final float rangeX = seatWidth * 0.05f;
                final float rangeY = rowsGap * 0.01f;
                final float rangeZ = rowsGap * 0.05f;

                seatPos.add(
                        GlobalRand.floatRange(-rangeX, rangeX),
                        GlobalRand.floatRange(-rangeY, rangeY),
                        GlobalRand.floatRange(-rangeZ, rangeZ)
                );

                // Angle between down and the flattened direction from the seat toward the xy
                // origin, signed by x: a seat at (5,0) gives direction (-1,0,0), a dot product of
                // 0 and 90 degrees, signed to -90.
                scratchVector3.set(-seatPos.x, -seatPos.y, 0);
                scratchVector3.normalize();
                float seatAngle = (float)Math.toDegrees(Math.acos(Row.down.dotProduct(scratchVector3)));
                seatAngle *= Math.signum(scratchVector3.x);

                // Fraction along the row measured from rowStart; lerp weights rowEnd by it, so a
                // seat at the start takes rowStart's colour and one at the end takes rowEnd's.
                final float frac = Vector3.distanceBetween(rowStart.position, seatPos)/Vector3.distanceBetween(rowStart.position, rowEnd.position);
                final Vector4 color = new Vector4();
                Vector4.lerp(color, rowEnd.color, rowStart.color, frac);
                final CrowdSection.Seat seat = new CrowdSection.Seat(seatPos, seatAngle);
                seat.setLighting(color.x, color.y, color.z, color.a);
                seats.add(seat);
            }
        }

        return seats;
    }

    private static class Row {
        public static final Vector3 down = new Vector3(0, -1, 0);

        private final Vector3 origin = new Vector3();
        private final Vector3 direction = new Vector3();
        private final float seatWidth;
        private final int seatsCount;
        private final float seatAngle;
        private final float seatGapWidth;
        private final boolean indent;

        public Row(Vector3 v0, Vector3 v1, float seatWidth, boolean indent) {
            this.origin.set(v0);
            this.direction.set(v1);
            direction.subtract(origin);
            // An indented row loses one seat width of usable length, and getSeatPos shifts every
            // seat by half a width, leaving half a width spare at each end.
            final float rowLength = (float)Math.sqrt(direction.dotProduct(direction)) - (indent ? seatWidth : 0);
            direction.normalize();

            this.seatWidth = seatWidth;
            this.seatsCount = (int)(rowLength / seatWidth);
            // Leftover length is split into count+1 equal gaps: length 5.5 and width 1 give 5
            // seats and gaps of 0.5/6, about 0.083.
            seatGapWidth = (rowLength - (seatsCount * seatWidth)) / (seatsCount + 1);
            this.indent = indent;

            seatAngle = (float)Math.toDegrees(Math.acos(down.dotProduct(direction)));
        }

        public int getSeatsCount() {
            return seatsCount;
        }

        public void getSeatPos(int seatNumber, Vector3 seatPosDest) {
            seatNumber += 1;
            seatPosDest.set(direction);
            // Seat n, counted from 1, is centred after n gaps and n widths less half a width; in
            // the example above seat 0 lands at 0.583 and seat 4 at 4.917, equally far from both
            // ends.
            float offset = ((seatGapWidth * seatNumber) + (seatWidth * seatNumber)) - seatWidth/2.f;
            seatPosDest.multiply(offset + (indent ? seatWidth/2.f : 0.f));
            seatPosDest.add(origin);
        }

        public float getSeatAngle() {
            return seatAngle;
        }
    }

    private static class Side {
        public final float length;
        public CrowdSection.SubSection.Vertex top;
        public CrowdSection.SubSection.Vertex bottom;

        public Side(CrowdSection.SubSection.Vertex v0, CrowdSection.SubSection.Vertex v1) {
            scratchVector3.set(v0.position);
            scratchVector3.subtract(v1.position);
            length = (float)Math.sqrt(scratchVector3.dotProduct(scratchVector3));

            // Top is the vertex with the higher z; on equal z, v1 becomes top and v0 bottom, so
            // the two are never the same vertex.
            top = v0.position.z > v1.position.z ? v0 : v1;
            bottom = ! (v0.position.z > v1.position.z) ? v0 : v1;
        }
    }
}
