package com.ixnera.weatherdaily.db;

import org.litepal.crud.DataSupport;

/**
 * LitePal model holding the city whose realtime page was last shown. The code keeps one row.
 */
public class CurrentCity extends DataSupport {
    private String cid;
    private int index;                          //页面位置
    private String name;                        //城市名

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
