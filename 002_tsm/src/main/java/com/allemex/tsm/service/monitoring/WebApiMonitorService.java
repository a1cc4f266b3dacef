/*
 * Records response times in a tree keyed by request path segments, under a root named api. save
 * adds each time to the root and to every node on the path, creating missing nodes, so a node's
 * average and tps cover all requests at or below it; find and findPath only read the tree.
 */
package com.allemex.tsm.service.monitoring;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class WebApiMonitorService {

    private final Node root = new Node(null, "api", 0);

    /**
     * When two threads create a node for the same name, putIfAbsent picks one. The winner's
     * constructor already recorded the time; the loser is discarded and the time is added to the
     * winning node instead, so each time is counted once per level.
     */
    public void save(String[] path, final long time) throws InterruptedException {
        root.addData(time);
        Node node = this.root;
        for (String name : path) {
            Node child = node.getChildByName(name);
            if (child == null) {
                Node created = new Node(node, name, time);
                child = node.children.putIfAbsent(name, created);
                if (child == null) {
                    child = created;
                } else {
                    child.addData(time);
                }
            } else {
                child.addData(time);
            }

            node = child;
        }
    }


    /**
     * An empty path returns the root, and any missing segment returns null.
     */
    public Node find(String[] path) {
        Node node = root;
        for (String name : path) {
            node = node.getChildByName(name);
            if (node == null)
                return null;
        }

        return node;
    }

    /**
     * Returns the root followed by each node along the path, for example the nodes api, users and
     * list for the path {users, list}, or null if any segment is missing.
     */
    List<Node> findPath(String[] path) {
        Node node = root;
        List<Node> nodePath = new ArrayList<>();
        nodePath.add(node);
        for (String name : path) {
            node = node.getChildByName(name);
            if (node == null)
                return null;

            nodePath.add(node);
        }

        return nodePath;
    }


    public Node getRoot() {
        return root;
    }

    public class Node {
        String name;
        String fullName;
        @JsonIgnore
        private final TimeRingQueue timeQueue;
        long average;
        double tps;
        /**
         * Leaving parent out of JSON output stops serialization of the children map from looping
         * back up the tree.
         */
        @JsonIgnore
        Node parent;
        Map<String, Node> children = new ConcurrentHashMap<>();

        /**
         * fullName joins the ancestors' names with dots, as in api.users.list, and also names the
         * node's TimeRingQueue in its log lines. The first time is recorded at once, so average
         * starts equal to it, while tps stays 0 until addData runs.
         */
        public Node(Node node, String name, long time) {
            this.parent = node;
            this.name = name;
            if (node != null) {
                this.fullName = parent.getFullName() + "." + name;
            } else {
                this.fullName = name;
            }

            this.timeQueue = new TimeRingQueue(this.fullName, 200);
            try {
                timeQueue.put(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (timeQueue.getSize() != 0)
                this.average = timeQueue.getSum() / timeQueue.getSize();

        }

        void addChild(Node node) {
            this.children.put(node.getName(), node);
        }

        Node getChildByName(String name) {
            return this.children.get(name);
        }

        /**
         * average is the integer mean of the times still in the window, so 250 over 2 entries
         * gives 125, and tps is copied from the queue's latest estimate.
         */
        void addData(final long time) throws InterruptedException {
            timeQueue.put(time);
            if (timeQueue.getSize() != 0)
                this.average = timeQueue.getSum() / timeQueue.getSize();

            this.tps = timeQueue.getTps();
        }

        public String getName() {
            return name;
        }


        public String getFullName() {
            return fullName;
        }

        public TimeRingQueue getTimeQueue() {
            return timeQueue;
        }

        public long getAverage() {
            return average;
        }


        public double getTps() {
            return tps;
        }

        public Node getParent() {
            return parent;
        }

        public Map<String, Node> getChildren() {
            return children;
        }


        public void setName(String name) {
            this.name = name;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setAverage(long average) {
            this.average = average;
        }

        public void setTps(double tps) {
            this.tps = tps;
        }

        public void setParent(Node parent) {
            this.parent = parent;
        }

        public void setChildren(Map<String, Node> children) {
            this.children = children;
        }
    }
}
