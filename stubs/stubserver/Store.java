package stubserver;

/*
 * Stands in for the app's back-end data: the state behind the replacement API server
 * (StubServer). It is read from seed.json (on the class path, next to this file) at start and
 * changed by the API calls. Seed times are given relative to the start ("hours_ago", "in_days"),
 * so the data stays current. Dates and meeting slots are in GMT+8, as the app shows them.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

class Store {

    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR, SLOT = 30 * MINUTE;

    static class Member {
        long id, team_id;
        String mobile, password, nickname, truename, email, avatar, introduction, member_tag, token, push_token;
        int gender, disabled;
        double point_balance;
    }

    static class Team {
        long id, manager_id;
        String team_name, team_tag, avatar, introduction;
        int invite_code, recommended;
    }

    static class Site {
        long id;
        String site_name, address, province, remarks;
        int go_point;
        List<String> images = new ArrayList<>();
    }

    static class Facility {
        String name, icon;
    }

    static class Room {
        long id, site_id;
        String name, thumb, location;
        int seat_qty, point;
        // open from slot open_from to just before slot open_to (half hours from midnight)
        int open_from = 16, open_to = 44;
        List<Facility> facilities = new ArrayList<>();
    }

    static class Campaign {
        long id, site_id;
        String title, avatar, event_text;
        int in_days, start_hour, hours;
        long start_time, end_time, join_end_time;
    }

    static class Attend {
        long campaign_id, member_id;
    }

    static class Post {
        long id, member_id, post_time;
        int type, demandStatus;
        String post_text;
        double hours_ago;
        List<String> images = new ArrayList<>();
    }

    static class Like {
        long post_id, member_id;
    }

    static class Comment {
        long id, post_id, member_id, reply_to, time;
        String text;
        double hours_ago;
    }

    static class Follow {
        long member_id, followed_id;
    }

    static class Block {
        long member_id, black_id;
    }

    static class Chat {
        long id, sender_id, recipient_id, time;
        String text, image;
        double minutes_ago;
        int read;
    }

    static class Notice {
        long id, member_id, from_id, time;
        String biz_type, biz_key, body;
        double hours_ago;
        int unread;
    }

    static class Benefit {
        long id;
        String title, subtitle, thumb, description, code;
        int member_limit, location_limit, recommended;
    }

    static class Booking {
        long id, room_id, member_id, meeting_date, meeting_start, meeting_end, create_time;
        int in_days, start_slot, slots, canceled;
        String subject, remark, invite_code;
        List<Long> join = new ArrayList<>();
        /** Instead of in_days and start_slot: a meeting under way, its first slot holding now - minutes_ago. */
        Double minutes_ago;
    }

    static class Bill {
        long member_id, time;
        String biz_type, direction, amount;
        double days_ago;
    }

    static class Session {
        long id, member_id, site_id, door_id, start_time, end_time;
        double minutes_ago;
    }

    static class Feedback {
        long member_id, site_id, time;
        String text;
    }

    // seed.json fills these lists by name
    List<Member> members = new ArrayList<>();
    List<Team> teams = new ArrayList<>();
    List<Site> sites = new ArrayList<>();
    List<Room> rooms = new ArrayList<>();
    List<Campaign> campaigns = new ArrayList<>();
    List<Attend> attendance = new ArrayList<>();
    List<Post> posts = new ArrayList<>();
    List<Like> likes = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Follow> follows = new ArrayList<>();
    List<Block> blacklist = new ArrayList<>();
    List<Chat> chats = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Benefit> benefits = new ArrayList<>();
    List<Booking> bookings = new ArrayList<>();
    List<Bill> bills = new ArrayList<>();
    List<Session> sessions = new ArrayList<>();
    List<Feedback> feedback = new ArrayList<>();
    List<String> tags = new ArrayList<>();

    transient String imageBase;
    transient long nextId = 10000;

    static Store load(String imageBase) {
        Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/seed.json"),
                StandardCharsets.UTF_8);
        Store store = new Gson().fromJson(reader, Store.class);
        store.imageBase = imageBase;
        store.nextId = 10000;
        store.settle(System.currentTimeMillis());
        return store;
    }

    /** Turns the seed's relative times into epoch milliseconds. */
    private void settle(long now) {
        long today = startOfDay(LocalDate.now(ZONE));
        for (Campaign c : campaigns) {
            c.start_time = today + c.in_days * DAY + c.start_hour * HOUR;
            c.end_time = c.start_time + c.hours * HOUR;
            c.join_end_time = c.start_time - 2 * HOUR;
        }
        for (Post p : posts) p.post_time = now - (long) (p.hours_ago * HOUR);
        for (Comment c : comments) c.time = now - (long) (c.hours_ago * HOUR);
        for (Chat c : chats) c.time = now - (long) (c.minutes_ago * MINUTE);
        for (Notice n : notices) n.time = now - (long) (n.hours_ago * HOUR);
        for (Bill b : bills) b.time = now - (long) (b.days_ago * DAY);
        for (Session s : sessions) s.start_time = now - (long) (s.minutes_ago * MINUTE);
        for (Booking b : bookings) {
            if (b.minutes_ago != null) {
                long at = now - (long) (b.minutes_ago * MINUTE);
                b.in_days = (int) Math.floorDiv(at - today, DAY);
                b.start_slot = (int) ((at - today - b.in_days * DAY) / SLOT);
            }
            b.meeting_date = today + b.in_days * DAY;
            b.meeting_start = b.meeting_date + b.start_slot * SLOT;
            b.meeting_end = b.meeting_start + b.slots * SLOT;
            b.create_time = now - DAY;
        }
    }

    static long startOfDay(LocalDate date) {
        return date.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    long newId() {
        return ++nextId;
    }

    /** Every image key the seed names, so the server can put a picture behind each. */
    List<String> seedImageKeys() {
        List<String> keys = new ArrayList<>();
        for (Member m : members) keys.add(m.avatar);
        for (Team t : teams) keys.add(t.avatar);
        for (Site s : sites) keys.addAll(s.images);
        for (Room r : rooms) {
            keys.add(r.thumb);
            for (Facility f : r.facilities) keys.add(f.icon);
        }
        for (Campaign c : campaigns) keys.add(c.avatar);
        for (Post p : posts) keys.addAll(p.images);
        for (Benefit b : benefits) keys.add(b.thumb);
        for (Chat c : chats) keys.add(c.image);
        keys.removeIf(k -> k == null || k.isEmpty());
        return keys;
    }

    // ---- look-ups

    Member member(long id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    Member memberByMobile(String mobile) {
        for (Member m : members) if (m.mobile != null && m.mobile.equals(mobile)) return m;
        return null;
    }

    Team team(long id) {
        for (Team t : teams) if (t.id == id) return t;
        return null;
    }

    Site site(long id) {
        for (Site s : sites) if (s.id == id) return s;
        return null;
    }

    Room room(long id) {
        for (Room r : rooms) if (r.id == id) return r;
        return null;
    }

    Campaign campaign(long id) {
        for (Campaign c : campaigns) if (c.id == id) return c;
        return null;
    }

    Post post(long id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    Comment comment(long id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    Benefit benefit(long id) {
        for (Benefit b : benefits) if (b.id == id) return b;
        return null;
    }

    Booking booking(long id) {
        for (Booking b : bookings) if (b.id == id) return b;
        return null;
    }

    Session runningSession(long memberId) {
        for (Session s : sessions) if (s.member_id == memberId && s.end_time == 0) return s;
        return null;
    }

    boolean follows(long memberId, long followedId) {
        for (Follow f : follows) if (f.member_id == memberId && f.followed_id == followedId) return true;
        return false;
    }

    boolean blocked(long memberId, long blackId) {
        for (Block b : blacklist) if (b.member_id == memberId && b.black_id == blackId) return true;
        return false;
    }

    boolean likes(long postId, long memberId) {
        for (Like l : likes) if (l.post_id == postId && l.member_id == memberId) return true;
        return false;
    }

    boolean attends(long campaignId, long memberId) {
        for (Attend a : attendance) if (a.campaign_id == campaignId && a.member_id == memberId) return true;
        return false;
    }

    List<Member> teamMembers(long teamId) {
        List<Member> list = new ArrayList<>();
        for (Member m : members) if (m.team_id == teamId) list.add(m);
        return list;
    }

    /** Status of each of the 48 half-hour slots of a room on a day: 0 free, 1 booked, 2 closed or past. */
    int[] slotStatus(Room room, long day, long now) {
        int[] status = new int[48];
        for (int i = 0; i < 48; i++) {
            boolean open = i >= room.open_from && i < room.open_to;
            status[i] = !open || day + (i + 1) * SLOT <= now ? 2 : 0;
        }
        for (Booking b : bookings) {
            if (b.room_id != room.id || b.canceled == 1 || b.meeting_date != day) continue;
            for (int i = b.start_slot; i < b.start_slot + b.slots && i < 48; i++) status[i] = 1;
        }
        return status;
    }

    void notice(long memberId, long fromId, String bizType, String bizKey, String body) {
        if (memberId == fromId) return;
        Notice n = new Notice();
        n.id = newId();
        n.member_id = memberId;
        n.from_id = fromId;
        n.biz_type = bizType;
        n.biz_key = bizKey;
        n.body = body;
        n.time = System.currentTimeMillis();
        n.unread = 1;
        notices.add(n);
    }

    void bill(Member m, String bizType, String direction, double amount) {
        Bill b = new Bill();
        b.member_id = m.id;
        b.biz_type = bizType;
        b.direction = direction;
        b.amount = amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
        b.time = System.currentTimeMillis();
        bills.add(b);
        m.point_balance += "+".equals(direction) ? amount : -amount;
    }

    // ---- rendering, in the JSON names the app's result classes read

    /** Object keys become URLs of the server's own object store; full URLs pass through. */
    String url(String key) {
        if (key == null || key.isEmpty()) return "";
        if (key.startsWith("http://") || key.startsWith("https://")) return key;
        return imageBase + "/" + key;
    }

    JsonObject teamBrief(Team t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("team_name", t.team_name);
        o.addProperty("team_tag", t.team_tag);
        o.addProperty("avatar", url(t.avatar));
        o.addProperty("introduction", t.introduction);
        return o;
    }

    JsonObject teamJson(Team t, long viewerId) {
        JsonObject o = teamBrief(t);
        Member manager = member(t.manager_id);
        if (manager != null) o.add("manager", memberJson(manager, viewerId));
        JsonArray list = new JsonArray();
        for (Member m : teamMembers(t.id)) list.add(memberJson(m, viewerId));
        o.add("members", list);
        return o;
    }

    int followers(long memberId) {
        int n = 0;
        for (Follow f : follows) if (f.followed_id == memberId) n++;
        return n;
    }

    int countPosts(long memberId, int type) {
        int n = 0;
        for (Post p : posts) if (p.member_id == memberId && p.type == type) n++;
        return n;
    }

    /** A member as the viewer sees them; the viewer's own record also carries token, mobile and balance. */
    JsonObject memberJson(Member m, long viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("nickname", m.nickname);
        o.addProperty("avatar", url(m.avatar));
        o.addProperty("introduction", m.introduction);
        o.addProperty("member_tag", m.member_tag == null ? "" : m.member_tag);
        o.addProperty("gender", m.gender);
        int following = 0;
        for (Follow f : follows) if (f.member_id == m.id) following++;
        o.addProperty("following_count", following);
        o.addProperty("follower_count", followers(m.id));
        o.addProperty("demand_count", countPosts(m.id, 1));
        o.addProperty("post_count", countPosts(m.id, 0));
        o.addProperty("followed", follows(viewerId, m.id) ? 1 : 0);
        o.addProperty("blacked", blocked(viewerId, m.id) ? 1 : 0);
        o.addProperty("team_id", m.team_id);
        Team team = team(m.team_id);
        if (team != null) o.add("team", teamBrief(team));
        if (m.id == viewerId) {
            o.addProperty("token", m.token);
            o.addProperty("mobile", m.mobile);
            o.addProperty("point_balance", m.point_balance);
        }
        return o;
    }

    JsonObject siteJson(Site s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("site_name", s.site_name);
        o.addProperty("address", s.address);
        o.addProperty("province", s.province);
        o.addProperty("remarks", s.remarks);
        o.addProperty("go_point", s.go_point);
        o.add("images", images(s.images));
        return o;
    }

    JsonArray images(List<String> keys) {
        JsonArray list = new JsonArray();
        for (String key : keys) {
            JsonObject image = new JsonObject();
            image.addProperty("thumb", url(key));
            list.add(image);
        }
        return list;
    }

    JsonObject roomJson(Room r, long day, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("name", r.name);
        o.addProperty("thumb", url(r.thumb));
        o.addProperty("location", r.location);
        o.addProperty("seat_qty", r.seat_qty);
        o.addProperty("point", r.point);
        Site site = site(r.site_id);
        if (site != null) o.add("site", siteJson(site));
        if (day >= 0) {
            int[] status = slotStatus(r, day, now);
            JsonArray slots = new JsonArray();
            for (int i = 0; i < 48; i++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("hour", i / 2);
                slot.addProperty("min", i % 2 == 0 ? 0 : 30);
                slot.addProperty("status", status[i]);
                slots.add(slot);
            }
            o.add("open_time", slots);
        }
        JsonArray facilities = new JsonArray();
        for (Facility f : r.facilities) {
            JsonObject facility = new JsonObject();
            facility.addProperty("name", f.name);
            facility.addProperty("icon", url(f.icon));
            facilities.add(facility);
        }
        o.add("facilities", facilities);
        return o;
    }

    JsonObject campaignJson(Campaign c, long viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("avatar", url(c.avatar));
        o.addProperty("start_time", c.start_time);
        o.addProperty("end_time", c.end_time);
        o.addProperty("join_end_time", c.join_end_time);
        o.addProperty("applied", attends(c.id, viewerId) ? 1 : 0);
        Site site = site(c.site_id);
        if (site != null) o.add("site", siteJson(site));
        return o;
    }

    JsonObject postJson(Post p, long viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("member_id", p.member_id);
        o.addProperty("post_time", p.post_time);
        Member author = member(p.member_id);
        if (author != null) o.add("member", memberJson(author, viewerId));
        o.addProperty("post_text", p.post_text);
        JsonArray media = new JsonArray();
        for (String key : p.images) {
            JsonObject item = new JsonObject();
            item.addProperty("thumb", url(key));
            item.addProperty("url", url(key));
            media.add(item);
        }
        o.add("media_list", media);
        o.addProperty("demandStatus", p.demandStatus);
        int favs = 0, commentCount = 0;
        for (Like l : likes) if (l.post_id == p.id) favs++;
        for (Comment c : comments) if (c.post_id == p.id) commentCount++;
        o.addProperty("fav_count", favs);
        o.addProperty("comment_count", commentCount);
        o.addProperty("favorited", likes(p.id, viewerId) ? 1 : 0);
        o.addProperty("type", p.type);
        return o;
    }

    /** A comment with its replies nested under sub_comments. */
    JsonObject commentJson(Comment c, long viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("member_id", c.member_id);
        Member author = member(c.member_id);
        if (author != null) o.add("member", memberJson(author, viewerId));
        o.addProperty("comment_text", c.text);
        o.addProperty("comment_time", c.time);
        JsonArray replies = new JsonArray();
        for (Comment reply : comments) if (reply.reply_to == c.id) replies.add(commentJson(reply, viewerId));
        o.add("sub_comments", replies);
        return o;
    }

    JsonObject chatJson(Chat c, long viewerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        Member sender = member(c.sender_id);
        if (sender != null) o.add("sender", memberJson(sender, viewerId));
        if (c.text != null) o.addProperty("chatText", c.text);
        if (c.image != null) o.addProperty("chatImage", url(c.image));
        o.addProperty("create_time", c.time);
        return o;
    }

    JsonObject benefitJson(Benefit b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("title", b.title);
        o.addProperty("subtitle", b.subtitle);
        o.addProperty("thumb", url(b.thumb));
        o.addProperty("description", b.description);
        o.addProperty("code", b.code);
        o.addProperty("member_limit", b.member_limit);
        o.addProperty("location_limit", b.location_limit);
        return o;
    }

    JsonObject bookingJson(Booking b, long viewerId, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("booking_time", b.create_time);
        o.addProperty("create_time", b.create_time);
        o.addProperty("update_time", b.create_time);
        o.addProperty("invite_code", b.invite_code);
        o.addProperty("meeting_date", b.meeting_date);
        o.addProperty("meeting_start", b.meeting_start);
        o.addProperty("meeting_end", b.meeting_end);
        o.addProperty("meeting_subject", b.subject);
        // 1 paid, 2 canceled (the app shows 2 as canceled)
        o.addProperty("payment_status", b.canceled == 1 ? 2 : 1);
        o.addProperty("status", b.canceled == 1 ? 2 : b.meeting_end < now ? 1 : 0);
        o.addProperty("cancelable", b.member_id == viewerId && b.canceled == 0 && b.meeting_start > now ? 1 : 0);
        Room room = room(b.room_id);
        if (room != null) o.add("meeting_room", roomJson(room, -1, now));
        return o;
    }

    JsonObject sessionJson(Session s, long now) {
        JsonObject o = new JsonObject();
        Site site = site(s.site_id);
        o.add("site", siteJson(site));
        o.addProperty("start_time", s.start_time);
        o.addProperty("end_time", s.end_time == 0 ? now : s.end_time);
        o.addProperty("server_now", now);
        o.add("images", images(site.images));
        return o;
    }
}
