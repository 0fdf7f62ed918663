package com.syridex.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server: a small working replacement on this machine (JDK HTTP
 * server, port 8765 on loopback) that keeps its students in memory. It takes the form the app
 * posts and tells the student by its uid. Actions: auto_signup (a new guest student),
 * stu_profile, checkin (the day's first check-in earns a reward), plan_status (days checked in of
 * a seven-day plan) and update_quiz_result. A student it does not know gets no data (HTTP 204).
 * GET /avatar/ID.png is the student's photo.
 */
public class ApiServer {
    public static final int PORT = 8765;
    public static final int PLAN_DAYS = 7;
    public final Map<Integer, Student> students = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final HttpServer server;

    public static class Student {
        public int id;
        public boolean auto_signup;
        public String photo;
        public int stars;
        public int diamonds;
        public transient Set<LocalDate> checkinDays = new TreeSet<>();
        public transient Map<Integer, Integer> quizScores = new ConcurrentHashMap<>();
    }

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public Student signup(boolean autoSignup) {
        Student student = new Student();
        student.id = lastId.incrementAndGet();
        student.auto_signup = autoSignup;
        student.photo = "http://localhost:" + PORT + "/avatar/" + student.id + ".png";
        students.put(student.id, student);
        return student;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/avatar/")) {
                int id = Integer.parseInt(path.replaceAll("\\D", ""));
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(new Color(id * 0x3f5a7 & 0xffffff));
                graphics.fillRect(0, 0, 64, 64);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, png.toByteArray());
                return;
            }
            Map<String, String> form = new HashMap<>();
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            Object answer = answer(form);
            if (answer == null) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(Map<String, String> form) {
        String action = form.get("action");
        if ("auto_signup".equals(action)) {
            return signup(true);
        }
        Student student = form.containsKey("uid") ? students.get(Integer.parseInt(form.get("uid"))) : null;
        if (student == null) {
            return null;
        }
        Map<String, Object> answer = new HashMap<>();
        switch (String.valueOf(action)) {
            case "stu_profile":
                return student;
            case "checkin":
                answer.put("checkin_reward_state", student.checkinDays.add(LocalDate.now()));
                return answer;
            case "plan_status":
                answer.put("keep_days", Math.min(student.checkinDays.size(), PLAN_DAYS));
                answer.put("plan_days", PLAN_DAYS);
                return answer;
            case "update_quiz_result":
                student.quizScores.put(Integer.parseInt(form.get("id")), Integer.parseInt(form.get("score")));
                return null;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
