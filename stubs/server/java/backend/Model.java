/* Stand-in for the backend's data store: users, seals, grants and contracts kept in memory, loaded from seed.json. */
package backend;

import com.evtelin.signature.util.PasswordEncryptUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Model {
    static final long DAY = 86400000L;
    static final String[] FLAGS = {"isSms", "isEmail", "isSignSms", "isSignPwd", "isExpireSms", "isEndSms"};

    static class User {
        String id, userAccount, tel, mail, password, name, legalPersonName, identificationNo, signPassword, qrCode;
        int type, certificationStatus;
        boolean disabled;
        List<Contact> contacts = new ArrayList<>();
        Map<String, String> config;
        transient int fails;
    }

    static class Contact {
        String telOrMail, linkUserName;
        int certification;
    }

    static class Seal {
        String id, owner, sealName, kind, text, center, color, path;
        int status;
    }

    static class Grant {
        String from, to;
        List<String> seals = new ArrayList<>();
    }

    static class Loc {
        int page;
        double x, y;
    }

    static class Signer {
        String id, user;
        int status;
        long updateTime;
        List<Loc> locations = new ArrayList<>();
    }

    static class CFile {
        String id, name, text;
        transient byte[] pdf;
        transient int ver, pages;
    }

    static class Contract {
        String id, subject, creator, reason;
        boolean draft, revoked;
        int isOrder, isLocation;
        double startDays, expiryDays;
        long start, expiry, end, update;
        List<CFile> files = new ArrayList<>();
        List<Signer> signers = new ArrayList<>();
        List<String> copies = new ArrayList<>();
    }

    List<User> users = new ArrayList<>();
    List<Seal> seals = new ArrayList<>();
    List<Grant> grants = new ArrayList<>();
    List<Contract> contracts = new ArrayList<>();
    /** Openly served files by path (captcha/, files/, pdf/, banner/). */
    transient Map<String, byte[]> files = new HashMap<>();
    transient int seq = 100;

    static Model load() throws Exception {
        File f = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
        InputStream in = f.exists() ? Files.newInputStream(f.toPath()) : Model.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json not found: " + f.getAbsolutePath());
        Model m;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            m = new Gson().fromJson(r, Model.class);
        }
        long now = System.currentTimeMillis();
        for (User u : m.users) {
            u.password = PasswordEncryptUtil.encryptPassword(u.password);
            if (u.signPassword != null) u.signPassword = PasswordEncryptUtil.encryptPassword(u.signPassword);
            m.initConfig(u);
        }
        for (Seal s : m.seals) {
            s.path = m.put("files/" + s.id + ".png", Draw.png(Draw.seal(s.kind, s.text, s.center, null, s.color)));
        }
        for (Contract c : m.contracts) {
            c.start = now + (long) (c.startDays * DAY);
            c.expiry = now + (long) (c.expiryDays * DAY);
            c.update = c.start;
            for (int i = 0; i < c.signers.size(); i++) {
                Signer s = c.signers.get(i);
                s.id = c.id + "-" + (i + 1);
                s.updateTime = s.status > 0 ? c.start + (i + 1) * 3600000L : 0;
                c.update = Math.max(c.update, s.updateTime);
            }
            if (m.status(c, null) == 2) c.end = c.update;
            for (CFile cf : c.files) m.setPdf(cf, Draw.makePdf(c.subject, cf.text));
        }
        return m;
    }

    String put(String key, byte[] data) {
        files.put(key, data);
        return key;
    }

    void setPdf(CFile f, byte[] pdf) throws Exception {
        f.pdf = pdf;
        f.ver++;
        f.pages = Draw.pageCount(pdf);
        files.put("pdf/" + f.id + ".pdf", pdf);
    }

    void initConfig(User u) {
        if (u.config == null) u.config = new LinkedHashMap<>();
        u.config.put("id", "cfg-" + u.id);
        for (String k : FLAGS) if (!u.config.containsKey(k)) u.config.put(k, k.equals("isSignPwd") || k.equals("isSms") ? "1" : "0");
    }

    String newId(String prefix) {
        return prefix + (++seq);
    }

    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    User byAccount(String acc) {
        if (acc == null || acc.isEmpty()) return null;
        for (User u : users) {
            if (acc.equals(u.userAccount) || acc.equals(u.tel) || acc.equalsIgnoreCase(u.mail == null ? "" : u.mail)) return u;
        }
        return null;
    }

    Seal seal(String id) {
        for (Seal s : seals) if (s.id.equals(id)) return s;
        return null;
    }

    /** Contract by its id or by one of its signer ids. */
    Contract contract(String id) {
        for (Contract c : contracts) {
            if (c.id.equals(id)) return c;
            for (Signer s : c.signers) if (s.id.equals(id)) return c;
        }
        return null;
    }

    Signer signerOf(Contract c, User u) {
        for (Signer s : c.signers) if (u != null && u.id.equals(s.user)) return s;
        return null;
    }

    boolean visible(Contract c, User u) {
        return u.id.equals(c.creator) || (!c.draft && signerOf(c, u) != null);
    }

    /** Status as the given user sees it: -1 draft, 2 finished, 3 refused, 4 overdue, 5 revoked, 6 waiting for others, 7 waiting for me. */
    int status(Contract c, User u) {
        if (c.draft) return -1;
        if (c.revoked) return 5;
        boolean all = true;
        for (Signer s : c.signers) {
            if (s.status == 2) return 3;
            all &= s.status == 1;
        }
        if (all) return 2;
        if (System.currentTimeMillis() > c.expiry) return 4;
        Signer me = signerOf(c, u);
        if (me == null || me.status != 0) return 6;
        if (c.isOrder == 1) {
            for (Signer s : c.signers) if (s.status == 0) return s == me ? 7 : 6;
        }
        return 7;
    }

    String displayName(String userId) {
        User u = user(userId);
        return u == null ? userId : u.name != null ? u.name : u.userAccount;
    }
}
