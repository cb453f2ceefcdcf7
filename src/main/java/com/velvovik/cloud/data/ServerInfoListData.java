/*
 * Parses a server list response whose "response" is a top-level JSON array rather than an object.
 * The code is read first, and only on 200 is the array parsed, with each element turned into a
 * ServerInfoData. Other codes return an object with the code set and servers null, and no error
 * fields are read.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;

import com.velvovik.library.data.BaseData;

public class ServerInfoListData extends BaseData{
	private ArrayList<ServerInfoData> servers;

	public ArrayList<ServerInfoData> getServers() {
		return servers;
	}

	public void setServers(ArrayList<ServerInfoData> servers) {
		this.servers = servers;
	}

	public static ServerInfoListData fromBundle(Bundle bundle){
        ServerInfoListData data = new ServerInfoListData();
        data.setCode(bundle.getInt("code"));
        if (data.getCode() == 200) {
            // 成功
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(bundle.getString("response"));
            } catch (Exception e) {
            }

            // A 200 reply whose body is not a JSON array makes the whole result null.
            if (jsonArray == null) return null;

            if (jsonArray != null) {
                ArrayList<ServerInfoData> servers = new ArrayList<ServerInfoData>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ServerInfoData serverInfo = ServerInfoData.fromJson(jsonArray.optJSONObject(i));

                    if (serverInfo != null)
                        servers.add(serverInfo);
                }

                data.setServers(servers);
            } else {
                data.setServers(new ArrayList<ServerInfoData>());
            }
        }

        return data;
	}
}
