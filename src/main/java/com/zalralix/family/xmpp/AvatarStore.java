package com.zalralix.family.xmpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.provider.FamilyContract;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * The signed-in user's own profile, kept in the own vCard:
 * nick name, avatar and birthday (stored as the organization).
 */
public final class AvatarStore {

    public static final AvatarStore currentUser = new AvatarStore();

    public static boolean hasPhoto = false;

    public VCard vCard = new VCard();

    public Bitmap avatar;

    public String vhash = "";

    public String locationText;

    static void log(String message) {
        if (FamilyApplication.isDebug) {
            Log.e("AvatarStore", message);
        }
    }

    public static synchronized void storeAvatarInfo(byte[] photo, String name, String birthday, String vhash) {
        VCard vcard = new VCard();
        vcard.setNickName(name);
        vcard.setOrganization(birthday);
        if (photo != null && photo.length > 0) {
            vcard.setAvatar(photo);
        }
        setVCard(vcard, vhash);
    }

    private static synchronized void setVCard(VCard vcard, String vhash) {
        currentUser.vCard = vcard;
        currentUser.vhash = vhash == null ? "" : vhash;
        byte[] photo = vcard.getAvatar();
        if (photo != null && photo.length > 0) {
            try {
                currentUser.avatar = ImageUtil.toCircleBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
            } catch (Exception e) {
                log("decode avatar exception=" + e);
                currentUser.avatar = null;
            }
        } else {
            currentUser.avatar = null;
        }
        hasPhoto = currentUser.avatar != null;
    }

    public static Bitmap getSelfAvatar() {
        return currentUser.avatar;
    }

    public static String getNickName() {
        return currentUser.vCard.getNickName();
    }

    public static String getBirthday() {
        return currentUser.vCard.getOrganization();
    }

    public static int setNickName(String name) {
        VCard vcard = copyVCard();
        vcard.setNickName(name);
        return saveVCard(vcard);
    }

    public static int setBirthday(String birthday) {
        VCard vcard = copyVCard();
        vcard.setOrganization(birthday);
        return saveVCard(vcard);
    }

    public static int setAvatar(String path) {
        byte[] photo;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            photo = out.toByteArray();
        } catch (Exception e) {
            log("read avatar exception=" + e);
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        VCard vcard = copyVCard();
        vcard.setAvatar(photo);
        return saveVCard(vcard);
    }

    private static synchronized VCard copyVCard() {
        VCard vcard = new VCard();
        vcard.setNickName(currentUser.vCard.getNickName());
        vcard.setOrganization(currentUser.vCard.getOrganization());
        byte[] photo = currentUser.vCard.getAvatar();
        if (photo != null && photo.length > 0) {
            vcard.setAvatar(photo);
        }
        return vcard;
    }

    private static String hashOf(VCard vcard) {
        return StringUtils.hash(vcard.getChildElementXML().toString());
    }

    /**
     * Saves the own vCard on the server and locally, then tells the family
     * members about it through the presence's vCard update hash.
     */
    private static int saveVCard(VCard vcard) {
        XMPPConnection connection = XmppManager.getConnection();
        if (connection == null || !connection.isAuthenticated()) {
            log("saveVCard: not logged in");
            return -1;
        }
        try {
            vcard.save(connection);
        } catch (Exception e) {
            log("saveVCard exception=" + e);
            return -1;
        }
        String hash = hashOf(vcard);
        setVCard(vcard, hash);
        FamilyContract.addOrUpdateMyAccount(vcard, hash);
        XmppManager.notifyMyInfoChanged();

        Presence presence = new Presence(Presence.Type.available);
        DefaultPacketExtension update = new DefaultPacketExtension("x", "vcard-temp:x:update");
        update.setValue("photo", hash);
        presence.addExtension(update);
        XmppManager.sendMessagePacket(presence);
        return 0;
    }

    /**
     * The own vCard changed on another device: load it again
     */
    public static void updateOwnAvatar(String hash) {
        if (TextUtils.isEmpty(hash) || hash.equals(currentUser.vhash)) {
            return;
        }
        XMPPConnection connection = XmppManager.getConnection();
        if (connection == null || !connection.isAuthenticated()) {
            return;
        }
        VCard vcard = new VCard();
        try {
            vcard.load(connection);
        } catch (Exception e) {
            log("load own vcard exception=" + e);
            return;
        }
        setVCard(vcard, hash);
        FamilyContract.addOrUpdateMyAccount(vcard, hash);
        XmppManager.notifyMyInfoChanged();
    }
}
