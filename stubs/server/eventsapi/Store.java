// API server stand-in for tests and local runs: the in-memory store behind ApiServer.
package eventsapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class User {
        public int user_id;
        public String email;
        public String phone;
        public String password;
        public String name;
        public String location;
        public String type;
        public String photo;
        public String post_status;
        public String account_status;
        public String email_privacy;
        public String phone_privacy;
        public String location_privacy;
    }

    public static class Post {
        public int post_id;
        public String name;
        public String category;
        public String date_time;
        public int location_id;
        public String details;
        public String map;
        public String image;
        public int user_id;
        public String publish_date_time;
    }

    public static class Favourite {
        public int favourite_id;
        public int user_id;
        public int post_id;
    }

    public static class Follow {
        public int follow_id;
        public int user_id;
        public int following_id;
    }

    public static class Comment {
        public int comment_id;
        public int user_id;
        public int post_id;
        public String comment_text;
        public String date_time;
    }

    public static class Report {
        public int report_id;
        public int user_id;
        public int post_id;
        public String type;
        public String description;
        public String date_time;
    }

    public static class Request {
        public int request_id;
        public int user_id;
        public int request_type;
        public String description;
        public String date_time;
    }

    public static class Location {
        public int location_id;
        public String name;
        public String dist;
    }

    public static class Advertisement {
        public int advertisement_id;
        public String image;
        public String url;
    }

    public final List<User> users = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<Favourite> favourites = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Request> requests = new ArrayList<>();
    public final List<Location> locations = new ArrayList<>();
    public final List<Advertisement> advertisements = new ArrayList<>();

    private final Map<String, Integer> lastIds = new HashMap<>();

    synchronized int nextId(String kind) {
        Integer last = lastIds.get(kind);
        int id = last == null ? 1 : last + 1;
        lastIds.put(kind, id);
        return id;
    }

    synchronized void seenId(String kind, int id) {
        Integer last = lastIds.get(kind);
        if (last == null || id > last) {
            lastIds.put(kind, id);
        }
    }

    User user(int id) {
        for (User u : users) {
            if (u.user_id == id) return u;
        }
        return null;
    }

    User userByPhone(String phone) {
        if (phone == null) return null;
        for (User u : users) {
            if (phone.trim().equals(u.phone)) return u;
        }
        return null;
    }

    Post post(int id) {
        for (Post p : posts) {
            if (p.post_id == id) return p;
        }
        return null;
    }

    Location location(int id) {
        for (Location l : locations) {
            if (l.location_id == id) return l;
        }
        return null;
    }

    Follow follow(int userId, int followingId) {
        for (Follow f : follows) {
            if (f.user_id == userId && f.following_id == followingId) return f;
        }
        return null;
    }

    Favourite favourite(int userId, int postId) {
        for (Favourite f : favourites) {
            if (f.user_id == userId && f.post_id == postId) return f;
        }
        return null;
    }

    int followersOf(int userId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.following_id == userId) n++;
        }
        return n;
    }

    int followingOf(int userId) {
        int n = 0;
        for (Follow f : follows) {
            if (f.user_id == userId) n++;
        }
        return n;
    }

    int favouritesOf(int postId) {
        int n = 0;
        for (Favourite f : favourites) {
            if (f.post_id == postId) n++;
        }
        return n;
    }
}
