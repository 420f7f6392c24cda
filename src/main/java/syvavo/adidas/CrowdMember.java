/*
 * Holds one animated crowd figure that renders a named mesh at its current animation frame. It is
 * tinted with a tone drawn from a shared static pool, or with a fixed grey while black-and-white
 * is set.
 */
package syvavo.adidas;

import valrarix._engine30.AnimPlayer;
import valrarix._syvavo.GlobalRand;
import valrarix._engine30.Mesh;
import valrarix._engine20.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.SysLog;
import valrarix._engine30.Vector4;

import java.util.ArrayList;
import java.util.Locale;

public class CrowdMember {
    /**
     * Shared by every instance and drained as members are constructed; call rebuildSkinToneList to
     * refill it before creating a new batch.
     */
    private static ArrayList<Vector4> skinTones = new ArrayList<>();
    private final AnimPlayer anim = new AnimPlayer(0, 59, 2.5f, true);
    private boolean isBlackAndWhite = false;
    private final Vector4 bwSkinTone = Vector4.fromRGB255(100, 100, 100, 255);
    private final String meshName;
    private final Vector4 skinTone;

    static {
        rebuildSkinToneList();
    }

    public CrowdMember(int number) {
        // Zero-pads to two digits, so number 7 gives "crowd_guy_07"; Locale.ENGLISH keeps the
        // digits ASCII under any default locale.
        this.meshName = String.format(Locale.ENGLISH, "crowd_guy_%02d", number);
        SysLog.writeV("Crowd Member: " + this.meshName);
        int rand = GlobalRand.intRange(0, skinTones.size());
        skinTone = skinTones.get(rand);
        // Removing the picked entry stops successive members from sharing a tone, but the last
        // entry is kept, so once one remains every later member gets that value.
        if(skinTones.size() > 1)
            skinTones.remove(rand);
    }

    public void setIsBlackAndWhite(boolean isBlackAndWhite) {
        this.isBlackAndWhite = isBlackAndWhite;
    }

    public void render(RenderManager rm, float timeDeltaS) {
        anim.update(timeDeltaS);
        ShaderProgram prog = rm.program();
        if(isBlackAndWhite)
            prog.setUniform(45, bwSkinTone);
        else
            prog.setUniform(45, skinTone);
        Mesh mesh = rm.meshManager.getMeshByName(meshName);
        rm.renderFrame(mesh, anim.getCurrentFrame());
    }

    public static void rebuildSkinToneList() {
        skinTones.clear();
        // Two of the seven values appear twice, so on a full list each of those is twice as likely
        // to be drawn.
        skinTones.add(Vector4.fromRGB255(240, 188, 151, 255));
        skinTones.add(Vector4.fromRGB255(166, 104, 89, 255));
        skinTones.add(Vector4.fromRGB255(195, 136, 106, 255));
        skinTones.add(Vector4.fromRGB255(166, 104, 89, 255));
        skinTones.add(Vector4.fromRGB255(88, 59, 55, 255));
        skinTones.add(Vector4.fromRGB255(220, 194, 159, 255));
        skinTones.add(Vector4.fromRGB255(88, 59, 55, 255));
    }
}
