/*
 * Selected address as a province, city and county, each a City node from a region tree. equals
 * delegates to City.equals for province and city. City compares id, parentId and content but not
 * children, so two Cities with equal ids and labels but different child lists are equal.
 */
package com.sellatia.cpa.mvp.bean;

import java.util.List;
import java.util.Objects;

public class MyAddressBean {

    public City city;
    public City province;
    public City county;

    // county is not compared
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MyAddressBean that = (MyAddressBean) o;
        return Objects.equals(province, that.province) &&
                Objects.equals(city, that.city);
    }

    public static class City {

        public int id;
        public int parentId;
        public String content;
        /**
         * Sub-regions, so a City can hold the whole tree below it; equals ignores this list.
         */
        public List<MyAddressBean.City> children;


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            City city = (City) o;
            return id == city.id &&
                    parentId == city.parentId &&
                    Objects.equals(content, city.content);
        }
    }
}
