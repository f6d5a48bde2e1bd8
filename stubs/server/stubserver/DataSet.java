// The data behind the stand-in for the app's servers: reads dataset.txt (format at its top) and
// builds the app's SQLite file. Used by StubServers, which serves the tests and the start runner.
package stubserver;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class DataSet {
    static final class Station {
        String id, number, name, nextName;
        String latitude, longitude;
    }

    static final class Stop {
        Station station;
        String runDirection;
    }

    static final class Route {
        String id, number, type, direction, firstBus, lastBus;
        int interval;
        final List<Stop> stops = new ArrayList<>();

        int indexOf(Station s) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).station == s) {
                    return i;
                }
            }
            return -1;
        }

        String destination() {
            return stops.isEmpty() ? "" : stops.get(stops.size() - 1).station.name;
        }
    }

    static final class Bus {
        Route route;
        Station station;
        String number;
        boolean lowFloor;
    }

    /** A route through a station and the nearest bus at or before it (bus is null when none is coming). */
    static final class Arrival {
        Route route;
        Bus bus;
        int stopsLeft;

        int minutes() {
            return 2 * stopsLeft;
        }
    }

    String version, ad;
    final Map<String, Station> stations = new LinkedHashMap<>();
    final Map<String, Route> routes = new LinkedHashMap<>();
    final List<Bus> buses = new ArrayList<>();

    static DataSet load() throws IOException {
        InputStream in = StubServers.class.getResourceAsStream("/dataset.txt");
        if (in == null) {
            throw new FileNotFoundException("/dataset.txt is not on the class path");
        }
        DataSet d = new DataSet();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.strip();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    d.add(line.split("\\|", -1));
                }
            }
        }
        return d;
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "version":
                version = f[1];
                break;
            case "ad":
                ad = f[1];
                break;
            case "station": {
                Station s = new Station();
                s.id = f[1];
                s.number = f[2];
                s.name = f[3];
                s.nextName = f[4];
                s.latitude = f[5];
                s.longitude = f[6];
                stations.put(s.id, s);
                break;
            }
            case "route": {
                Route r = new Route();
                r.id = f[1];
                r.number = f[2];
                r.type = f[3];
                r.direction = f[4];
                r.firstBus = f[5];
                r.lastBus = f[6];
                r.interval = Integer.parseInt(f[7]);
                routes.put(r.id, r);
                break;
            }
            case "stop": {
                Stop s = new Stop();
                s.station = need(stations, f[2]);
                s.runDirection = f[3];
                need(routes, f[1]).stops.add(s);
                break;
            }
            case "bus": {
                Bus b = new Bus();
                b.route = need(routes, f[1]);
                b.station = need(stations, f[2]);
                b.number = f[3];
                b.lowFloor = f[4].equals("Y");
                buses.add(b);
                break;
            }
            default:
                throw new IllegalArgumentException("bad data set line: " + String.join("|", f));
        }
    }

    private static <T> T need(Map<String, T> map, String id) {
        T t = map.get(id);
        if (t == null) {
            throw new IllegalArgumentException("unknown id in data set: " + id);
        }
        return t;
    }

    Station stationByNumber(String number) {
        for (Station s : stations.values()) {
            if (s.number.equals(number)) {
                return s;
            }
        }
        return null;
    }

    /** The bus standing at stop index i of the route, or null. */
    Bus busAt(Route r, int i) {
        for (Bus b : buses) {
            if (b.route == r && r.indexOf(b.station) == i) {
                return b;
            }
        }
        return null;
    }

    /** One entry per route through the station, in data set order. */
    List<Arrival> arrivals(Station s) {
        List<Arrival> list = new ArrayList<>();
        for (Route r : routes.values()) {
            int p = r.indexOf(s);
            if (p < 0) {
                continue;
            }
            Arrival a = new Arrival();
            a.route = r;
            for (Bus b : buses) {
                int q = b.route == r ? r.indexOf(b.station) : -1;
                if (q >= 0 && q <= p && (a.bus == null || p - q < a.stopsLeft)) {
                    a.bus = b;
                    a.stopsLeft = p - q;
                }
            }
            list.add(a);
        }
        return list;
    }

    /** Writes the app's station/route database to a new SQLite file. */
    void writeSqlite(Path file) throws SQLException {
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties())) {
            c.setAutoCommit(false);
            try (Statement st = c.createStatement()) {
                st.executeUpdate("CREATE TABLE station(station_id TEXT PRIMARY KEY, station_number TEXT,"
                        + " station_name TEXT, next_station_name TEXT, latitude TEXT, longitude TEXT)");
                st.executeUpdate("CREATE TABLE route(route_id TEXT PRIMARY KEY, route_number TEXT,"
                        + " route_type TEXT, route_direction TEXT)");
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO station VALUES (?, ?, ?, ?, ?, ?)")) {
                for (Station s : stations.values()) {
                    ps.setString(1, s.id);
                    ps.setString(2, s.number);
                    ps.setString(3, s.name);
                    ps.setString(4, s.nextName);
                    ps.setString(5, s.latitude);
                    ps.setString(6, s.longitude);
                    ps.executeUpdate();
                }
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO route VALUES (?, ?, ?, ?)")) {
                for (Route r : routes.values()) {
                    ps.setString(1, r.id);
                    ps.setString(2, r.number);
                    ps.setString(3, r.type);
                    ps.setString(4, r.direction);
                    ps.executeUpdate();
                }
            }
            c.commit();
        }
    }
}
