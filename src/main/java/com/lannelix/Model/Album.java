package com.lannelix.Model;

import java.util.ArrayList;

/** A hidden album: a folder of the vault and the paths of its files. */
public class Album {
    private String name;
    private ArrayList<String> paths = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
