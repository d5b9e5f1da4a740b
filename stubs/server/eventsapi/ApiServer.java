// API server stand-in for tests and local runs: every endpoint the app calls, over an in-memory Store.
package eventsapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public final Store store = new Store();
    /** Endpoints (e.g. "login.php") that answer HTTP 500 with no JSON, as a failing server does. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File uploadDir;
    private final Gson gson = new Gson();

    private ApiServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("eventsapi-uploads").toFile();
        uploadDir.deleteOnExit();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "eventsapi");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> handle(exchange));
        loadSeed();
    }

    public static ApiServer start(int port) {
        try {
            ApiServer apiServer = new ApiServer(port);
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the API stand-in on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("eventlover.port", "8080"));
        ApiServer apiServer = start(port);
        System.out.println("API stand-in running at " + apiServer.baseUrl());
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                serveUpload(exchange, path.substring("/uploads/".length()));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (failing.contains(name)) {
                send(exchange, 500, "text/html", "<h1>Internal Server Error</h1>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int code = 200;
            JsonElement out;
            try {
                Params params = new Params();
                params.addUrlEncoded(exchange.getRequestURI().getRawQuery());
                byte[] body = readAll(exchange.getRequestBody());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                    params.addMultipart(body, contentType);
                } else if (body.length > 0) {
                    params.addUrlEncoded(new String(body, StandardCharsets.UTF_8));
                }
                synchronized (store) {
                    out = route(name, params);
                }
                if (out == null) {
                    code = 404;
                    out = status(404, "Unknown endpoint " + name);
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = status(500, String.valueOf(e));
            }
            send(exchange, code, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonElement route(String name, Params p) throws IOException {
        switch (name) {
            case "user_exist.php": return userExist(p);
            case "register.php": return register(p);
            case "login.php": return login(p);
            case "get_user_info.php": return getUserInfo(p);
            case "update_user.php": return updateUser(p);
            case "change_password.php": return changePassword(p);
            case "change_phone_number.php": return changePhoneNumber(p);
            case "upload_profile_picture.php": return uploadProfilePicture(p);
            case "check_request.php": return checkRequest(p);
            case "add_request.php": return addRequest(p);
            case "add_post.php": return addPost(p);
            case "get_post.php": return getPost(p, true);
            case "get_post_bydate.php": return getPost(p, false);
            case "get_post_byuserid.php": return getPostByUserId(p);
            case "get_favourite_events.php": return getFavouriteEvents(p);
            case "following_post.php": return followingPost(p);
            case "show_post_details_byid.php": return showPostDetails(p);
            case "remove_post.php": return removePost(p);
            case "add_favourite.php": return addFavourite(p);
            case "remove_favourite.php": return removeFavourite(p);
            case "get_comments.php": return getComments(p);
            case "add_comment.php": return addComment(p);
            case "remove_comment.php": return removeComment(p);
            case "add_report.php": return addReport(p);
            case "search_user.php": return searchUser(p);
            case "view_profile_byid.php": return viewProfile(p);
            case "follow_count.php": return followCount(p);
            case "followers.php": return followers(p);
            case "following.php": return following(p);
            case "add_follow.php": return addFollow(p);
            case "unfollow.php": return unfollow(p);
            case "advertisement.php": return advertisement();
            case "search_location.php": return searchLocation(p);
            case "location_exist.php": return locationExist(p);
            case "add_new_location.php": return addNewLocation(p);
            default: return null;
        }
    }

    private void serveUpload(HttpExchange exchange, String fileName) throws IOException {
        File file = new File(uploadDir, fileName);
        if (!fileName.matches("[A-Za-z0-9._-]+") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = fileName.toLowerCase();
        String type = "application/octet-stream";
        if (lower.endsWith(".png")) type = "image/png";
        else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) type = "image/jpeg";
        else if (lower.endsWith(".gif")) type = "image/gif";
        else if (lower.endsWith(".webp")) type = "image/webp";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------- Accounts ----------------

    private JsonElement userExist(Params p) {
        if (!p.has("phone")) return status(2, "Phone number required");
        if (store.userByPhone(p.text("phone")) != null) return status(1, "User already exists on this number");
        return status(0, "No user on this number");
    }

    private JsonElement register(Params p) {
        if (!p.has("phone") || !p.has("password") || !p.has("name")) {
            return status(2, "Phone number, password and name are required");
        }
        if (store.userByPhone(p.text("phone")) != null) return status(1, "User already exists on this number");
        Store.User u = new Store.User();
        u.user_id = store.nextId("user");
        u.email = p.text("email");
        u.phone = p.text("phone");
        u.password = p.get("password");
        u.name = p.text("name");
        u.location = p.text("location");
        u.type = p.has("type") ? p.text("type") : "0";
        u.photo = "";
        u.post_status = "0";
        u.account_status = "0";
        u.email_privacy = "1";
        u.phone_privacy = "1";
        u.location_privacy = "1";
        store.users.add(u);
        return status(0, "Registered successfully");
    }

    private JsonElement login(Params p) {
        Store.User u = store.userByPhone(p.text("phone"));
        if (u == null || !p.has("password") || !u.password.equals(p.get("password"))) {
            return status(1, "Invalid phone number or password");
        }
        JsonObject o = status(0, "Login successful");
        o.add("user", userJson(u));
        return o;
    }

    private JsonElement getUserInfo(Params p) {
        Store.User u = store.userByPhone(p.text("phone"));
        if (u == null) return status(2, "User not found");
        JsonObject o = "1".equals(u.account_status)
                ? status(1, "Your account is blocked")
                : status(0, "User found");
        o.add("user", userJson(u));
        return o;
    }

    private JsonElement updateUser(Params p) {
        Store.User u = store.userByPhone(p.text("phone"));
        if (u == null) return status(1, "User not found");
        if (p.get("email") != null) u.email = p.get("email");
        if (p.get("name") != null) u.name = p.get("name");
        if (p.get("location") != null) u.location = p.get("location");
        if (p.get("type") != null) u.type = p.get("type");
        if (p.get("photo") != null) u.photo = p.get("photo");
        if (p.get("post_status") != null) u.post_status = p.get("post_status");
        if (p.get("account_status") != null) u.account_status = p.get("account_status");
        if (p.get("email_privacy") != null) u.email_privacy = p.get("email_privacy");
        if (p.get("phone_privacy") != null) u.phone_privacy = p.get("phone_privacy");
        if (p.get("location_privacy") != null) u.location_privacy = p.get("location_privacy");
        JsonObject o = status(0, "Profile updated successfully");
        o.add("user", userJson(u));
        return o;
    }

    private JsonElement changePassword(Params p) {
        if (!p.has("password")) return status(2, "Password required");
        Store.User u = store.userByPhone(p.text("phone"));
        if (u == null) return status(1, "User not found");
        u.password = p.get("password");
        return status(0, "Password changed successfully");
    }

    private JsonElement changePhoneNumber(Params p) {
        Store.User u = store.user(p.num("user_id", -1));
        if (u == null) return status(2, "User not found");
        if (!p.has("phone")) return status(2, "Phone number required");
        Store.User owner = store.userByPhone(p.text("phone"));
        if (owner != null && owner != u) return status(1, "User already exists on this number");
        u.phone = p.text("phone");
        return status(0, "Phone number changed successfully");
    }

    private JsonElement uploadProfilePicture(Params p) throws IOException {
        Params.Upload image = p.files.get("image");
        if (image == null || image.data.length == 0) return status(2, "Image required");
        Store.User u = store.user(p.num("user_id", -1));
        if (u == null) return status(1, "User not found");
        u.photo = save(image, "user" + u.user_id);
        JsonObject o = status(0, "Profile picture updated successfully");
        o.addProperty("photo", u.photo);
        return o;
    }

    private JsonElement checkRequest(Params p) {
        int userId = p.num("user_id", -1);
        int type = p.num("request_type", -1);
        for (Store.Request r : store.requests) {
            if (r.user_id == userId && r.request_type == type) return status(0, "Request already sent");
        }
        return status(1, "No request yet");
    }

    private JsonElement addRequest(Params p) {
        Store.User u = store.user(p.num("user_id", -1));
        if (u == null) return status(1, "User not found");
        Store.Request r = new Store.Request();
        r.request_id = store.nextId("request");
        r.user_id = u.user_id;
        r.request_type = p.num("request_type", 0);
        r.description = p.text("description");
        r.date_time = now();
        store.requests.add(r);
        return status(0, "Request sent successfully");
    }

    // ---------------- Posts ----------------

    private JsonElement addPost(Params p) throws IOException {
        String[] required = {"user_id", "name", "category", "date_time", "location_id", "details", "map"};
        for (String key : required) {
            if (!p.has(key)) return status(2, key + " is required");
        }
        Params.Upload image = p.files.get("image");
        if (image == null || image.data.length == 0) return status(2, "image is required");
        Store.User u = store.user(p.num("user_id", -1));
        if (u == null) return status(1, "User not found");
        if (store.location(p.num("location_id", -1)) == null) return status(1, "Location not found");
        Date date = parseDate(p.text("date_time"));
        if (date == null) return status(2, "date_time must be yyyy-MM-dd HH:mm:ss");
        Store.Post post = new Store.Post();
        post.post_id = store.nextId("post");
        post.name = p.text("name");
        post.category = p.text("category");
        post.date_time = new SimpleDateFormat(DATE_TIME).format(date);
        post.location_id = p.num("location_id", -1);
        post.details = p.text("details");
        post.map = p.text("map");
        post.image = save(image, "post" + post.post_id);
        post.user_id = u.user_id;
        post.publish_date_time = now();
        store.posts.add(post);
        return status(0, "Event published successfully");
    }

    private JsonElement getPost(Params p, boolean filters) {
        Date from = parseDate(p.text("start_date"));
        Date to = parseDate(p.text("end_date"));
        Set<Integer> locationIds = new HashSet<>();
        String category = "";
        if (filters) {
            for (String id : p.text("location").split(",")) {
                try {
                    if (!id.trim().isEmpty()) locationIds.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
            category = p.text("category");
        }
        List<Store.Post> found = new ArrayList<>();
        for (Store.Post post : store.posts) {
            Date date = parseDate(post.date_time);
            if (date == null) continue;
            if (from != null && date.before(from)) continue;
            if (to != null && !date.before(to)) continue;
            if (!locationIds.isEmpty() && !locationIds.contains(post.location_id)) continue;
            if (!category.isEmpty() && !category.equalsIgnoreCase(post.category)) continue;
            found.add(post);
        }
        return postRows(found, p.num("viewer_id", -1));
    }

    private JsonElement getPostByUserId(Params p) {
        int userId = p.num("user_id", -1);
        List<Store.Post> found = new ArrayList<>();
        for (Store.Post post : store.posts) {
            if (post.user_id == userId) found.add(post);
        }
        return postRows(found, p.num("viewer_id", -1));
    }

    private JsonElement getFavouriteEvents(Params p) {
        int userId = p.num("user_id", -1);
        List<Store.Post> found = new ArrayList<>();
        for (Store.Post post : store.posts) {
            if (store.favourite(userId, post.post_id) != null) found.add(post);
        }
        return postRows(found, userId);
    }

    private JsonElement followingPost(Params p) {
        int userId = p.num("user_id", -1);
        List<Store.Post> found = new ArrayList<>();
        for (Store.Post post : store.posts) {
            if (store.follow(userId, post.user_id) != null) found.add(post);
        }
        return postRows(found, userId);
    }

    private JsonElement showPostDetails(Params p) {
        JsonArray rows = new JsonArray();
        Store.Post post = store.post(p.num("post_id", -1));
        if (post == null) {
            rows.add(status(1, "Event not found"));
            return rows;
        }
        JsonObject o = postRow(post, p.num("viewer_id", -1));
        o.addProperty("status", 0);
        o.addProperty("message", "Event found");
        rows.add(o);
        return rows;
    }

    private JsonElement removePost(Params p) {
        Store.Post post = store.post(p.num("post_id", -1));
        if (post == null) return status(1, "Event not found");
        store.posts.remove(post);
        for (Iterator<Store.Favourite> it = store.favourites.iterator(); it.hasNext(); ) {
            if (it.next().post_id == post.post_id) it.remove();
        }
        for (Iterator<Store.Comment> it = store.comments.iterator(); it.hasNext(); ) {
            if (it.next().post_id == post.post_id) it.remove();
        }
        return status(0, "Event removed successfully");
    }

    private JsonElement addFavourite(Params p) {
        Store.User u = store.user(p.num("user_id", -1));
        Store.Post post = store.post(p.num("post_id", -1));
        if (u == null) return status(1, "User not found");
        if (post == null) return status(1, "Event not found");
        if (store.favourite(u.user_id, post.post_id) != null) return status(0, "Already in favourites");
        Store.Favourite f = new Store.Favourite();
        f.favourite_id = store.nextId("favourite");
        f.user_id = u.user_id;
        f.post_id = post.post_id;
        store.favourites.add(f);
        return status(0, "Added to favourites");
    }

    private JsonElement removeFavourite(Params p) {
        int userId = p.num("user_id", -1);
        int postId = p.num("post_id", -1);
        if (store.user(userId) == null) return status(1, "User not found");
        if (store.post(postId) == null) return status(1, "Event not found");
        Store.Favourite f = store.favourite(userId, postId);
        if (f != null) store.favourites.remove(f);
        return status(0, "Removed from favourites");
    }

    // ---------------- Comments and reports ----------------

    private JsonElement getComments(Params p) {
        int postId = p.num("post_id", -1);
        JsonArray rows = new JsonArray();
        for (Store.Comment c : store.comments) {
            if (c.post_id != postId) continue;
            JsonObject o = new JsonObject();
            o.addProperty("comment_id", c.comment_id);
            o.addProperty("user_id", c.user_id);
            o.addProperty("post_id", c.post_id);
            o.addProperty("comment_text", c.comment_text);
            o.addProperty("date_time", c.date_time);
            Store.User u = store.user(c.user_id);
            if (u != null) {
                o.addProperty("user_name", u.name);
                putPhoto(o, "user_photo", u.photo);
            }
            rows.add(o);
        }
        return rows;
    }

    private JsonElement addComment(Params p) {
        Store.User u = store.user(p.num("user_id", -1));
        Store.Post post = store.post(p.num("post_id", -1));
        if (u == null) return status(1, "User not found");
        if (post == null) return status(1, "Event not found");
        if (!p.has("comment_text")) return status(2, "Comment cannot be empty");
        Store.Comment c = new Store.Comment();
        c.comment_id = store.nextId("comment");
        c.user_id = u.user_id;
        c.post_id = post.post_id;
        c.comment_text = p.text("comment_text");
        c.date_time = now();
        store.comments.add(c);
        return status(0, "Comment added");
    }

    private JsonElement removeComment(Params p) {
        int id = p.num("comment_id", -1);
        for (Iterator<Store.Comment> it = store.comments.iterator(); it.hasNext(); ) {
            if (it.next().comment_id == id) {
                it.remove();
                return status(0, "Comment removed");
            }
        }
        return status(1, "Comment not found");
    }

    private JsonElement addReport(Params p) {
        Store.User u = store.user(p.num("user_id", -1));
        Store.Post post = store.post(p.num("post_id", -1));
        if (u == null) return status(1, "User not found");
        if (post == null) return status(1, "Event not found");
        if (!p.has("type")) return status(2, "Problem type required");
        Store.Report r = new Store.Report();
        r.report_id = store.nextId("report");
        r.user_id = u.user_id;
        r.post_id = post.post_id;
        r.type = p.text("type");
        r.description = p.text("description");
        r.date_time = now();
        store.reports.add(r);
        return status(0, "Report sent successfully");
    }

    // ---------------- People ----------------

    private JsonElement searchUser(Params p) {
        String key = p.text("key").toLowerCase();
        int viewerId = p.num("viewer_id", -1);
        JsonArray rows = new JsonArray();
        for (Store.User u : store.users) {
            if (u.name == null || !u.name.toLowerCase().contains(key)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.user_id);
            o.addProperty("user_name", u.name);
            o.addProperty("user_type", number(u.type));
            putPhoto(o, "user_photo", u.photo);
            o.addProperty("followers", store.followersOf(u.user_id));
            o.addProperty("isFollowing", store.follow(viewerId, u.user_id) != null ? 1 : 0);
            rows.add(o);
        }
        // No match is answered with null, which SearchUserActivity shows as "no result found".
        return rows.size() == 0 ? JsonNull.INSTANCE : rows;
    }

    private JsonElement viewProfile(Params p) {
        Store.User u = store.user(p.num("user_id", -1));
        if (u == null) return status(1, "User not found");
        int viewerId = p.num("viewer_id", -1);
        boolean own = viewerId == u.user_id;
        JsonObject o = status(0, "Profile found");
        o.addProperty("user_id", u.user_id);
        o.addProperty("email", own || !"0".equals(u.email_privacy) ? u.email : "");
        o.addProperty("phone", own || !"0".equals(u.phone_privacy) ? u.phone : "");
        o.addProperty("name", u.name);
        o.addProperty("location", own || !"0".equals(u.location_privacy) ? u.location : "");
        o.addProperty("type", u.type);
        putPhoto(o, "photo", u.photo);
        o.addProperty("email_privacy", u.email_privacy);
        o.addProperty("phone_privacy", u.phone_privacy);
        o.addProperty("location_privacy", u.location_privacy);
        o.addProperty("following", store.followingOf(u.user_id));
        o.addProperty("followers", store.followersOf(u.user_id));
        o.addProperty("isFollowing", store.follow(viewerId, u.user_id) != null ? 1 : 0);
        return o;
    }

    private JsonElement followCount(Params p) {
        int userId = p.num("user_id", -1);
        JsonObject o = new JsonObject();
        o.addProperty("followers", store.followersOf(userId));
        o.addProperty("following", store.followingOf(userId));
        return o;
    }

    private JsonElement followers(Params p) {
        int userId = p.num("user_id", -1);
        JsonArray rows = new JsonArray();
        for (Store.Follow f : store.follows) {
            if (f.following_id != userId) continue;
            Store.User u = store.user(f.user_id);
            if (u == null) continue;
            rows.add(followRow(u, f, store.follow(userId, u.user_id) != null));
        }
        return rows;
    }

    private JsonElement following(Params p) {
        int userId = p.num("user_id", -1);
        JsonArray rows = new JsonArray();
        for (Store.Follow f : store.follows) {
            if (f.user_id != userId) continue;
            Store.User u = store.user(f.following_id);
            if (u == null) continue;
            rows.add(followRow(u, f, true));
        }
        return rows;
    }

    private JsonObject followRow(Store.User u, Store.Follow f, boolean isFollowing) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", u.user_id);
        user.addProperty("user_name", u.name);
        user.addProperty("user_type", number(u.type));
        putPhoto(user, "user_photo", u.photo);
        user.addProperty("follow_id", f.follow_id);
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.addProperty("isFollowing", isFollowing ? 1 : 0);
        return o;
    }

    private JsonElement addFollow(Params p) {
        Store.User u = store.user(p.num("user_id", -1));
        Store.User other = store.user(p.num("following_id", -1));
        if (u == null || other == null) return status(1, "User not found");
        if (u == other) return status(2, "You cannot follow yourself");
        if (store.follow(u.user_id, other.user_id) != null) return status(0, "Already following");
        Store.Follow f = new Store.Follow();
        f.follow_id = store.nextId("follow");
        f.user_id = u.user_id;
        f.following_id = other.user_id;
        store.follows.add(f);
        return status(0, "Followed successfully");
    }

    private JsonElement unfollow(Params p) {
        Store.User u = store.user(p.num("user_id", -1));
        Store.User other = store.user(p.num("following_id", -1));
        if (u == null || other == null) return status(1, "User not found");
        Store.Follow f = store.follow(u.user_id, other.user_id);
        if (f != null) store.follows.remove(f);
        return status(0, "Unfollowed successfully");
    }

    // ---------------- Advertisements and locations ----------------

    private JsonElement advertisement() {
        JsonArray rows = new JsonArray();
        for (Store.Advertisement a : store.advertisements) {
            JsonObject o = new JsonObject();
            o.addProperty("advertisement_id", a.advertisement_id);
            o.addProperty("image", a.image);
            o.addProperty("url", a.url);
            rows.add(o);
        }
        return rows;
    }

    private JsonElement searchLocation(Params p) {
        String key = p.text("key").toLowerCase();
        JsonArray rows = new JsonArray();
        for (Store.Location l : store.locations) {
            if (!l.name.toLowerCase().contains(key)) continue;
            rows.add(locationJson(l));
        }
        return rows;
    }

    private JsonElement locationExist(Params p) {
        return success(findLocation(p.text("name"), p.text("dist")) != null ? 1 : 0);
    }

    private JsonElement addNewLocation(Params p) {
        if (!p.has("name") || !p.has("dist") || findLocation(p.text("name"), p.text("dist")) != null) {
            return success(0);
        }
        Store.Location l = new Store.Location();
        l.location_id = store.nextId("location");
        l.name = p.text("name");
        l.dist = p.text("dist");
        store.locations.add(l);
        return success(1);
    }

    private Store.Location findLocation(String name, String dist) {
        for (Store.Location l : store.locations) {
            if (l.name.equalsIgnoreCase(name) && l.dist.equalsIgnoreCase(dist)) return l;
        }
        return null;
    }

    // ---------------- JSON rows ----------------

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject success(int success) {
        JsonObject data = new JsonObject();
        data.addProperty("success", success);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    // Picasso refuses an empty path, so an unset photo is left out of the JSON (null on the app side).
    private static void putPhoto(JsonObject o, String key, String photo) {
        if (photo != null && !photo.isEmpty()) o.addProperty(key, photo);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject userJson(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.user_id);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("name", u.name);
        o.addProperty("location", u.location);
        o.addProperty("type", u.type);
        putPhoto(o, "photo", u.photo);
        o.addProperty("post_status", u.post_status);
        o.addProperty("account_status", u.account_status);
        o.addProperty("email_privacy", u.email_privacy);
        o.addProperty("phone_privacy", u.phone_privacy);
        o.addProperty("location_privacy", u.location_privacy);
        return o;
    }

    private JsonObject locationJson(Store.Location l) {
        JsonObject o = new JsonObject();
        o.addProperty("location_id", l.location_id);
        o.addProperty("name", l.name);
        o.addProperty("dist", l.dist);
        return o;
    }

    private JsonObject postJson(Store.Post post) {
        JsonObject o = new JsonObject();
        o.addProperty("post_id", post.post_id);
        o.addProperty("name", post.name);
        o.addProperty("category", post.category);
        o.addProperty("date_time", post.date_time);
        o.addProperty("location_id", post.location_id);
        o.addProperty("details", post.details);
        o.addProperty("map", post.map);
        o.addProperty("image", post.image);
        o.addProperty("user_id", post.user_id);
        o.addProperty("publish_date_time", post.publish_date_time);
        Store.User u = store.user(post.user_id);
        if (u != null) {
            o.addProperty("user_name", u.name);
            putPhoto(o, "user_photo", u.photo);
        }
        Store.Location l = store.location(post.location_id);
        if (l != null) {
            o.addProperty("location_name", l.name);
            o.addProperty("location_dist", l.dist);
        }
        return o;
    }

    private JsonObject postRow(Store.Post post, int viewerId) {
        JsonObject o = new JsonObject();
        o.add("post", postJson(post));
        o.addProperty("total_favourite", store.favouritesOf(post.post_id));
        o.addProperty("isFavourite", store.favourite(viewerId, post.post_id) != null ? 1 : 0);
        return o;
    }

    private JsonArray postRows(List<Store.Post> posts, int viewerId) {
        List<Store.Post> sorted = new ArrayList<>(posts);
        Collections.sort(sorted, new Comparator<Store.Post>() {
            @Override
            public int compare(Store.Post a, Store.Post b) {
                Date da = parseDate(a.date_time);
                Date db = parseDate(b.date_time);
                int c = da == null || db == null ? 0 : da.compareTo(db);
                return c != 0 ? c : Integer.compare(a.post_id, b.post_id);
            }
        });
        JsonArray rows = new JsonArray();
        for (Store.Post post : sorted) {
            rows.add(postRow(post, viewerId));
        }
        return rows;
    }

    // ---------------- Dates, files, seed ----------------

    private static String now() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    static Date parseDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(s.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private String save(Params.Upload upload, String prefix) throws IOException {
        String ext = ".jpg";
        String original = upload.filename == null ? "" : upload.filename;
        int dot = original.lastIndexOf('.');
        if (dot >= 0 && original.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
            ext = original.substring(dot).toLowerCase();
        }
        String name = prefix + "_" + store.nextId("upload") + ext;
        File file = new File(uploadDir, name);
        Files.write(file.toPath(), upload.data);
        file.deleteOnExit();
        return baseUrl() + "uploads/" + name;
    }

    private void loadSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("eventsapi/seed.json is not on the class path");
        JsonObject seed;
        try {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonElement e : seed.getAsJsonArray("locations")) {
            Store.Location l = gson.fromJson(e, Store.Location.class);
            store.seenId("location", l.location_id);
            store.locations.add(l);
        }
        for (JsonElement e : seed.getAsJsonArray("advertisements")) {
            JsonObject o = e.getAsJsonObject();
            Store.Advertisement a = new Store.Advertisement();
            a.advertisement_id = o.get("advertisement_id").getAsInt();
            a.url = o.get("url").getAsString();
            String image = o.get("image").getAsString();
            if (!image.startsWith("http")) {
                int rgb = Integer.parseInt(o.get("color").getAsString().replace("#", ""), 16);
                File file = new File(uploadDir, image);
                Files.write(file.toPath(), png(320, 160, rgb));
                file.deleteOnExit();
                image = baseUrl() + "uploads/" + image;
            }
            a.image = image;
            store.seenId("advertisement", a.advertisement_id);
            store.advertisements.add(a);
        }
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0);
            for (int x = 0; x < width; x++) {
                deflater.write(rgb >> 16 & 0xff);
                deflater.write(rgb >> 8 & 0xff);
                deflater.write(rgb & 0xff);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
