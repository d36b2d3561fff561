package com.evralix.mvp_view.helper;

import com.evralix.beans.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Binary search tree of countries keyed by the first letter of the name (pinyin for Chinese
 * names), then by the name: the in-order walk gives the list sorted and grouped by letter.
 */
public class SiteBSTree {

    private static class Node {
        final String letter;
        final CityInfo city;
        Node left, right;

        Node(String letter, CityInfo city) {
            this.letter = letter;
            this.city = city;
        }
    }

    private Node root;

    public void insert(String firstLetter, String name, String abbreviation) {
        CityInfo city = new CityInfo();
        city.name = name;
        city.abbreviation = abbreviation;
        Node node = new Node(firstLetter == null ? "" : firstLetter.toUpperCase(), city);
        if (root == null) {
            root = node;
            return;
        }
        Node parent = root;
        while (true) {
            if (compare(node, parent) < 0) {
                if (parent.left == null) {
                    parent.left = node;
                    return;
                }
                parent = parent.left;
            } else {
                if (parent.right == null) {
                    parent.right = node;
                    return;
                }
                parent = parent.right;
            }
        }
    }

    private static int compare(Node a, Node b) {
        int byLetter = a.letter.compareTo(b.letter);
        if (byLetter != 0) {
            return byLetter;
        }
        return String.valueOf(a.city.name).compareTo(String.valueOf(b.city.name));
    }

    /** The countries in letter order. */
    public List<CityInfo> inOrder() {
        List<CityInfo> result = new ArrayList<CityInfo>();
        // Iterative walk: a long run of one letter makes the tree deep.
        List<Node> stack = new ArrayList<Node>();
        Node node = root;
        while (node != null || !stack.isEmpty()) {
            while (node != null) {
                stack.add(node);
                node = node.left;
            }
            node = stack.remove(stack.size() - 1);
            result.add(node.city);
            node = node.right;
        }
        return result;
    }
}
