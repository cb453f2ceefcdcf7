/*
 * Mutable holder for a domain's id, name and endpoint strings, plus per-domain login state;
 * toString renders a one-line summary.
 */
package com.pritedex.android.domain;

public class DomainBean {
    public String domain_id;
    public String name;
    public String web;
    public String restapi;
    public String php_restapi;
    public String new_php_restapi;
    public String download;
    /**
     * Login flag and user id start as false and 0.
     */
    public boolean has_login_success = false;
    public long user_id = 0;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Only the id and endpoint fields are printed, so has_login_success and user_id are left
        // out; the name field appears under the label domain_name.
        sb.append("domain_id = ")
                .append(domain_id)
                .append(", domain_name = ")
                .append(name)
                .append(", web = ")
                .append(web)
                .append(", restapi = ")
                .append(restapi)
                .append(", php_restapi = ")
                .append(php_restapi)
                .append(", new_php_restapi = ")
                .append(new_php_restapi)
                .append(", download = ")
                .append(download);
        return sb.toString();
    }
}
